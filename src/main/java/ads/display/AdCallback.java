package ads.display;

import android.os.CountDownTimer;

/**
 * The time an ad must be watched before it can be closed: it counts down once started (or once
 * its video starts) and tells its listener each tick and at the end.
 */
public class AdCallback {

    public interface ProgressListener {
        void onTick(long millisUntilFinished);

        void onComplete();
    }

    private static final long TICK_MILLIS = 100;

    private final long durationMillis;
    private ProgressListener progressListener;
    private CountDownTimer timer;
    private boolean completed;

    public AdCallback(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void start() {
        if (timer != null) {
            return;
        }
        timer = new CountDownTimer(durationMillis, TICK_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (progressListener != null) progressListener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                completed = true;
                if (progressListener != null) progressListener.onComplete();
            }
        }.start();
    }

    public void onVideoStarted() {
        start();
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void release() {
        if (timer != null) {
            timer.cancel();
        }
        progressListener = null;
    }
}
