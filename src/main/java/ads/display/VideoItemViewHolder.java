/*
 * Binds a recommended-video card that plays a cached preview clip while it has focus and shows a
 * thumbnail otherwise. bindVideo takes the preview from the short-video cache and hands it to the
 * TextureVideoView only if the file exists and VideoUtils accepts it. When there is no thumbnail
 * URL, the first frame is extracted off the main thread. Focus changes post or cancel delayed
 * tasks that hide the thumbnail and start playback, and each task checks focus again when it runs.
 * A playback error gets one retry before the card falls back to its thumbnail.
 */
package ads.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.ui.widgets.TextureVideoView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoItemViewHolder extends BaseVideoViewHolder<RecommendationItem.RecommendedVideo> implements CountdownController {

	private Uri videoUri;

	private boolean videoReady = false;
	/**
	 * Starts at 1, so an error gets one retry; retryPlayback decrements it and bindVideo leaves it
	 * unchanged.
	 */
	private int retryCount = 1;

	private final TextureVideoView videoView;
	private final FrameLayout unfocusedOverlay;
	private final LinearLayout durationContainer;

	private final TextView durationLabel;

	private final ImageView thumbnailView;

	/**
	 * Both tasks check focus again when they run, because focus may have left during the 150 or
	 * 300 ms delay since they were posted.
	 */
	private Runnable hideThumbnailTask = new Runnable() {

		@Override
		public void run() {
			if (itemView.isFocused()) {
				thumbnailView.setVisibility(View.GONE);
			}
		}
	};

	private Runnable startPlaybackTask = new Runnable() {

		@Override
		public void run() {
			if (itemView.isFocused()) {
				videoView.start();
			}
		}
	};

	private Handler handler;
	private final TaskDispatcher taskRunner;
	private AutoPlayTimer autoPlayTimer;

	public VideoItemViewHolder(View itemView) {
		super(itemView);

		thumbnailView = (ImageView) itemView.findViewById(R.id.ivVideoThumbnail);
		videoView = (TextureVideoView) itemView.findViewById(R.id.tvvVideoPreview);
		unfocusedOverlay = (FrameLayout) itemView.findViewById(R.id.flUnfocusedOverlay);
		durationContainer = (LinearLayout) itemView.findViewById(R.id.llDuration);
		durationLabel = (TextView) itemView.findViewById(R.id.tvDuration);

		handler = new Handler();
		taskRunner = SdkGraph.Holder.getInstance().getScheduler();
	}

	@Override
	protected void initColors() {
		super.initColors();

		placeholderColor = resourceProvider.getColor(android.R.color.white);
	}

	private void bindVideo(String videoUrl, String thumbnailUrl, String placeholderUrl) {
		loadThumbnail(thumbnailUrl, placeholderUrl);
		// A recycled card forgets the video it was bound to before.
		videoUri = null;
		videoReady = false;
		if (!TextUtils.isEmpty(videoUrl)) {
			videoUri = resolveVideoUri(videoUrl);
			// Only a URI that VideoUtils.isPlayable accepts gets listeners and is set on the view.
			// Otherwise videoReady stays false, scheduleFocusedPlayback never posts its tasks, and
			// the thumbnail stays.
			videoReady = VideoUtils.isPlayable(context, videoUri);
			if (videoReady) {
				attachVideoListeners();
				videoView.setVideoURI(videoUri);
				// Without a thumbnail URL, loadThumbnail fell back to the placeholder, and the
				// extracted first frame replaces it.
				if (TextUtils.isEmpty(thumbnailUrl)) {
					extractFirstFrame(videoUri);
				}
			}
		}
	}

	@Nullable
	private Uri resolveVideoUri(String videoUrl) {
		// Only a cached local file is used; a URL missing from the cache, or one whose file is
		// gone, gives null.
		File videoFile = SdkGraph.Holder.getInstance().getShortVideoCache().getCachedFile(videoUrl);
		if (videoFile == null || !videoFile.exists()) {
			return null;
		}
		return Uri.fromFile(videoFile);
	}

	private void attachVideoListeners() {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The preview loops and is rewound to its start each time the player is prepared.
				videoView.setLooping(true);
				mp.seekTo(0);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				retryPlayback();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// a completion listener.
				return true;
			}
		});
	}

	private void retryPlayback() {
		// While a retry is left, the same URI is reloaded and playback resumes only if the
		// thumbnail is hidden and the card has focus. Once retries run out, the video is marked
		// unusable and the thumbnail shown.
		if (retryCount > 0) {
			retryCount--;
			videoView.setVideoURI(videoUri);
			playIfVisible();
		} else {
			videoReady = false;
			thumbnailView.setVisibility(View.VISIBLE);
		}
	}

	private void playIfVisible() {
		if (thumbnailView.getVisibility() == View.GONE && itemView.isFocused()) {
			videoView.start();
		}
	}

	private void extractFirstFrame(final Uri videoUri) {
		taskRunner.execute(TaskDispatcher.ThreadType.NETWORK, new Runnable() {

			@Override
			public void run() {
				MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
				// Local files go through the Context overload; any other scheme is read by URL
				// with an empty header map.
				if (videoUri.getScheme().equals("file")) {
					mediaRetriever.setDataSource(context, videoUri);
				} else {
					Map<String, String> headerMap = new HashMap<String, String>();
					mediaRetriever.setDataSource(videoUri.toString(), headerMap);
				}
				final Bitmap bitmap = mediaRetriever.getFrameAtTime();
				try {
					mediaRetriever.release();
				} catch (IOException ignored) {
				}
				// The frame is decoded on the worker thread; only the ImageView update is posted
				// to the main thread.
				taskRunner.execute(TaskDispatcher.ThreadType.MAIN, new Runnable() {

					@Override
					public void run() {
						// The card may have been bound to another video meanwhile.
						if (videoUri.equals(VideoItemViewHolder.this.videoUri)) {
							thumbnailView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Prefers the thumbnail URL and falls back to the placeholder, which bind fills with the logo
	 * URL; if both are empty the view is left as it is.
	 */
	private void loadThumbnail(String thumbnailUrl, String placeholderUrl) {
		if (!TextUtils.isEmpty(thumbnailUrl)) {
			int width = DimensionUtils.scale(context.getResources()
					.getDimensionPixelSize(R.dimen.color_tv_simplified_item_width));
			SdkGraph.Holder.getInstance().getImageLoader().loadScaledImage(thumbnailUrl, thumbnailView, null, width);
		} else if (!TextUtils.isEmpty(placeholderUrl)) {
			int width = DimensionUtils.scale(context.getResources()
					.getDimensionPixelSize(R.dimen.color_tv_simplified_item_width));
			SdkGraph.Holder.getInstance().getImageLoader().loadScaledImage(placeholderUrl, thumbnailView, null, width);
		}
	}

	public void setDuration(int durationInMinutes) {
		// Positive minutes are formatted as in formatDuration, so 75 becomes "1h 15m"; zero or
		// less hides the container.
		if (durationInMinutes > 0) {
			String formattedDuration = formatDuration(durationInMinutes);
			durationLabel.setText(formattedDuration);
			durationContainer.setVisibility(View.VISIBLE);
		} else {
			hideDuration();
		}
	}

	private String formatDuration(int durationInMinutes) {
		int hours = durationInMinutes / 60;
		String formattedHours = formatHours(hours);
		int minutes = durationInMinutes % 60;
		return formattedHours + String.format(Locale.US, "%dm", minutes);
	}

	private String formatHours(int hours) {
		String formattedHours = "";
		if (hours > 0) {
			formattedHours = String.format(Locale.US, "%dh ", hours);
		}
		return formattedHours;
	}

	private void hideDuration() {
		durationContainer.setVisibility(View.GONE);
	}

	@Override
	public void bind(RecommendationItem.RecommendedVideo model) {
		super.bind(model);

		bindVideo(model.getPreviewUrl(), model.getThumbnailUrl(), model.getLogoUrl());
		setDuration(model.getDurationInMinutes());
	}

	@Override
	public void showFocusedState() {
		if (itemView.isFocused()) {
			unfocusedOverlay.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		}
	}

	@Override
	public void scheduleFocusedPlayback() {
		// The thumbnail hides at 150 ms, before playback starts at 300 ms.
		if (itemView.isFocused() && videoReady) {
			handler.postDelayed(startPlaybackTask, 300);
			handler.postDelayed(hideThumbnailTask, 150);
		}
	}

	@Override
	public void showUnfocusedState() {
		// Pending tasks are cancelled first, so they do not fire after the card has lost focus.
		handler.removeCallbacks(startPlaybackTask);
		handler.removeCallbacks(hideThumbnailTask);
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		titleView.setVisibility(View.VISIBLE);
		thumbnailView.setVisibility(View.VISIBLE);
		unfocusedOverlay.setVisibility(View.VISIBLE);
	}

	@Override
	public void reset() {
		super.reset();

		// The old bitmap is recycled and the view is given a black drawable before it can draw
		// again.
		if (thumbnailView.getDrawable() instanceof BitmapDrawable) {
			((BitmapDrawable) thumbnailView.getDrawable()).getBitmap().recycle();
		}
		thumbnailView.setImageDrawable(resourceProvider.getDrawable(android.R.color.black));
		thumbnailView.setVisibility(View.VISIBLE);
		videoView.release(true);
	}

	@Override
	public void prepare(int totalMillis) {
		// The timer looks up its layout in this card's itemView, and the same view receives the
		// click when the countdown ends.
		autoPlayTimer = new AutoPlayTimer(itemView);
		autoPlayTimer.prepare(totalMillis);
	}

	@Override
	public void start() {
		// No timer exists before prepare, so start and stop do nothing until then.
		if (autoPlayTimer != null) {
			autoPlayTimer.start();
		}
	}

	@Override
	public void stop() {
		if (autoPlayTimer != null) {
			autoPlayTimer.stop();
		}
	}
}
