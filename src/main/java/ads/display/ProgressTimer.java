/*
 * Polls a VideoView on the main thread: start posts a tick that reports the position and reposts
 * itself each interval until the position reaches a known duration, then calls onFinish once and
 * stops. pause and resume are stop and start.
 */
package ads.display;

import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

/**
 * Follows a playing video: every interval it reports the video's position, and once the video
 * has reached its end it finishes.
 */
public abstract class ProgressTimer {
    private final VideoView video;
    private final long intervalMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick(video.getCurrentPosition());
            // The duration is not positive before the video knows its length, so ticking goes on
            // instead of finishing early.
            if (video.getDuration() > 0 && video.getCurrentPosition() >= video.getDuration()) {
                onFinish();
            } else {
                handler.postDelayed(this, intervalMillis);
            }
        }
    };

    public ProgressTimer(VideoView video, long intervalMillis) {
        this.video = video;
        this.intervalMillis = intervalMillis;
    }

    public abstract void onTick(long elapsed);

    public abstract void onFinish();

    public void start() {
        // Removing first keeps a second start from running two tick loops.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public void pause() {
        stop();
    }

    public void resume() {
        start();
    }
}
