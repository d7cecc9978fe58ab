/*
 * Hosts a video ad placement. onCreate loads the AdItem for the placement from SDK storage.
 * onViewCreated calls showOverlayNoDismiss, binds the views and builds a VastVideoPlayer, which
 * then drives the screen through public methods such as updateProgress, showEndCard and
 * pauseVideo. Setters may run before the view exists: the action button model and the completion
 * callback are stored and handed over in onViewCreated. The lifecycle callbacks pause playback and
 * remember the position, resume from it, close the player on stop and release it on destroy.
 */
package ads.display;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.ui.CountdownTimerLayout;
import com.valvozo.android.ui.widgets.ActionButtonView;

public class VideoPlacementFragment extends Fragment {

    private AdCallback completionCallback;

    private ImageView blurredScreenshot;
    private CountdownTimerLayout countdownLayout;
    private VideoView videoView;
    private View flickerMask;

    private Bitmap blurBitmap;

    private VideoListener listener;
    private SdkGraph sdk;
    private AdItem content;
    private String placement;
    /**
     * Holds the playback position in milliseconds saved in onPause; 0 means onResume does not seek
     * or restart.
     */
    private int resumePosition = 0;

    private boolean ended = false;
    private ActionButtonView actionButton;
    private ActionButton actionButtonModel;

    private VastVideoPlayer player;

    /**
     * Set from outside; pauseAndBlur acts only while this is true and then clears it.
     */
    private boolean resumePending;

    public static VideoPlacementFragment newInstance(String placement) {
        VideoPlacementFragment fragment = new VideoPlacementFragment();
        fragment.setPlacement(placement);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment recreated by the system comes through the no-argument constructor without
        // setPlacement, so the placement is restored from the saved state.
        if (savedInstanceState != null) {
            placement = savedInstanceState.getString("placement");
        }

        sdk = SdkGraph.Holder.getInstance();
        content = sdk.getStorageDelegate().loadAdItem(placement);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        OverlayHelper.showOverlayNoDismiss(getActivity());
        super.onViewCreated(view, savedInstanceState);

        videoView = (VideoView) view.findViewById(R.id.vVideo);
        countdownLayout = (CountdownTimerLayout) view.findViewById(R.id.layoutCountdownTimer);
        actionButton = (ActionButtonView) view.findViewById(R.id.vActionButton);
        blurredScreenshot = (ImageView) view.findViewById(R.id.ivBlurredScreenshot);
        flickerMask = view.findViewById(R.id.videoFlickerMask);

        if (actionButtonModel != null) {
            actionButton.setActionButton(actionButtonModel);
        }

        // The player is built after the view fields are set and receives this fragment. The
        // completion callback must be set before this point to reach the player.
        player = new VastVideoPlayer(getActivity(), this);
        player.setCallback(completionCallback);
        player.prepare();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a started player with a saved position resumes. Example: paused at 7300 ms,
        // onResume seeks to 7300 and restarts.
        if (player.isStarted() && resumePosition > 0) {
            videoView.seekTo(resumePosition);
            startVideo();
        }
    }

    public void pauseAndBlur() {
        if (resumePending) {
            pauseVideo();
            showBlurredScreenshot();
            resumePending = false;
        }
    }

    public void showBlurredScreenshot() {
        if (blurBitmap != null) {
            blurBitmap.recycle();
        }
        // The previous blurred bitmap is recycled before it is replaced. The new one is blurred at
        // radius 20 on the calling thread and scaled down to at most 512 pixels per side, which
        // the ImageView stretches back to size.
        blurBitmap = BitmapBlurTask.blurBitmap(getActivity(), player.captureFrame(), 20);
        blurredScreenshot.setImageBitmap(blurBitmap);
        blurredScreenshot.setVisibility(View.VISIBLE);
    }

    public void hideBlurredScreenshot() {
        blurredScreenshot.setVisibility(View.GONE);
    }

    /**
     * This is the mirror of pauseVideo: the video view and the player's timer start here and stop
     * there, and the button is shown here and hidden there.
     */
    public void startVideo() {
        videoView.start();
        player.resume();
        player.showButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player.isStarted()) {
            // The position is read after pausing, so it is where playback stopped.
            pauseVideo();
            resumePosition = videoView.getCurrentPosition();
        }
    }

    public void pauseVideo() {
        videoView.pause();
        player.pause();
        player.hideButton();
    }

    @Override
    public void onStop() {
        // The flicker mask is made visible before the player is closed.
        flickerMask.setVisibility(View.VISIBLE);
        super.onStop();
        player.close();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("placement", placement);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (blurBitmap != null) {
            blurBitmap.recycle();
        }

        // player is null when onViewCreated never ran; the resulting NullPointerException is
        // swallowed.
        try {
            player.release();
        } catch (NullPointerException ignored) {
        }
    }

    public void showEndCard() {
        // The button is hidden, the mask shown and the countdown completed before the listener, if
        // any, is told.
        player.hideButton();
        flickerMask.setVisibility(View.VISIBLE);
        countdownLayout.complete();

        if (listener != null) {
            listener.onEndCardShown();
        }
    }

    public void updateProgress(int millis) {
        countdownLayout.setProgress(millis);
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public View getFlickerMask() {
        return flickerMask;
    }

    public AdItem getContent() {
        return content;
    }

    /**
     * An existing player gets the click handler here; a player built later in onViewCreated takes
     * it from getListener.
     */
    public void setListener(VideoListener listener) {
        this.listener = listener;
        if (player != null) {
            player.setClickHandler(listener);
        }
    }

    public VideoListener getListener() {
        return listener;
    }

    public ActionButtonView getActionButton() {
        return actionButton;
    }

    public void hideActionButton() {
        actionButton.reset();
        actionButton.setVisibility(View.GONE);
    }

    public void setCountdownDuration(int millis) {
        countdownLayout.setTotalMillis(millis);
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setCompletionCallback(AdCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    public void setResumePending(boolean resumePending) {
        this.resumePending = resumePending;
    }

    public void setActionButtonModel(ActionButton actionButton) {
        actionButtonModel = actionButton;

        // The model is applied at once only if the view exists and the model is non-null;
        // otherwise onViewCreated applies the stored model.
        if (this.actionButton != null && actionButton != null) {
            this.actionButton.setActionButton(actionButton);
        }
    }

    public interface VideoListener {

        void onEndCardShown();

        void onReset();

        void onVideoClicked();
    }

    public void markEnded() {
        // Set only here and never cleared by this fragment.
        ended = true;
    }

    public boolean isEnded() {
        return ended;
    }
}
