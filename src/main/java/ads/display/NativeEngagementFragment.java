/*
 * Shows a fullscreen engagement ad with an action button and a close control. onViewCreated loads
 * the ad and fetches its image behind an overlay. Once the image arrives it starts the callback
 * and blurs a copy off the main thread for background mode. The close control counts down with the
 * callback's progress and becomes clickable on completion; without a callback it works at once.
 * Entering and leaving the background swaps between the blurred and original image and hides or
 * shows the controls, and onDestroy recycles both bitmaps.
 */
package ads.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.ui.CountdownTimerLayout;
import com.valvozo.android.ui.widgets.ActionButtonView;

public class NativeEngagementFragment extends BaseEngagementFragment {

	private ActionButtonView actionButton;

	private ImageView fullscreenView;
	private CountdownTimerLayout closeTimerLayout;

	/**
	 * Original image, kept so onExitBackground can restore it after the blurred copy was shown.
	 */
	private Bitmap fullscreenBitmap;

	/**
	 * Blurred copy of fullscreenBitmap; stays null until the blur task reports back.
	 */
	private Bitmap loadedBitmap;
	private AdLoader adLoader;

	private boolean inBackground = false;
	/**
	 * Set when background mode begins before the blur is done, so onBlurred swaps the image in
	 * itself; cleared again on exit.
	 */
	private boolean imageReady;

	public static NativeEngagementFragment newInstance(AdItem adItem) {
		NativeEngagementFragment f = new NativeEngagementFragment();
		f.setAdItem(adItem);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.color_tv_layout_native_engagement, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adLoader = new AdLoader(getActivity());
		// If the loader rejects the ad item, the activity is closed before any view is bound.
		try {
			adLoader.load(adItem);
		} catch (IllegalArgumentException e) {
			Logger.error("Error while showing engagement ad");
			getActivity().finish();
			return;
		}

		actionButton = (ActionButtonView) view.findViewById(R.id.layoutActionButton);
		fullscreenView = (ImageView) view.findViewById(R.id.ivFullscreen);
		closeTimerLayout = (CountdownTimerLayout) view.findViewById(R.id.layoutCloseTimer);
		setAutoCloseTimer((CountdownTimerLayout) view.findViewById(R.id.autoCloseTimer));

		String imageUrl = adLoader.getAd().getImageUrl();

		OverlayHelper.showOverlayNoDismiss(getActivity());
		SdkGraph.Holder.getInstance().getImageLoader().loadImage(imageUrl, fullscreenView, new ImageLoader.ImageLoadListener() {

			@Override
			public void onSuccess() {
				OverlayHelper.hideOverlay(getActivity());
				fullscreenBitmap = ((BitmapDrawable) fullscreenView.getDrawable()).getBitmap();
				onAssetLoaded();
				// The callback starts only after the image is visible, so its progress begins with
				// the shown ad.
				if (callback != null) {
					callback.start();
				}
				BitmapBlurTask.BlurCallback blurCallback = new BitmapBlurTask.BlurCallback() {

					@Override
					public void onBlurred(Bitmap b) {
						loadedBitmap = b;
						// The blur result arrives on a worker thread, so the image swap for an
						// already backgrounded fragment is posted to the main thread.
						if (imageReady) {
							SdkGraph.Holder.getInstance().getScheduler().execute(TaskDispatcher.ThreadType.MAIN, new Runnable() {
								@Override
								public void run() {
									fullscreenView.setImageBitmap(loadedBitmap);
								}
							});
						}
					}
				};
				BitmapBlurTask blurTask = new BitmapBlurTask(getActivity(), fullscreenBitmap, blurCallback);
				SdkGraph.Holder.getInstance().getScheduler().execute(TaskDispatcher.ThreadType.NETWORK, blurTask);
			}

			@Override
			public void onError() {
				Logger.warning("Could not load fullscreen image");
				getActivity().finish();
			}

		});

		bindActionButton();

		if (callback != null) {
			// The close timer spans the callback's duration: each tick fills it, and onComplete
			// turns it into a clickable close control.
			closeTimerLayout.setTotalMillis((int) callback.getDurationMillis());
			AdCallback.ProgressListener progressListener = new AdCallback.ProgressListener() {

				@Override
				public void onTick(long millisUntilFinished) {
					updateCloseProgress(millisUntilFinished);
				}

				@Override
				public void onComplete() {
					startCloseCountdown();
				}

			};
			callback.setProgressListener(progressListener);
		} else {
			// With no callback there is nothing to wait for, so a zero-length timer is completed
			// at once.
			resetCloseTimer();
			startCloseCountdown();
		}

		// After 600 ms focus moves to the action button; the close control only becomes focusable
		// then if no callback countdown is still running.
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				actionButton.setFocusable(true);
				if (callback == null || callback.isCompleted()) {
					closeTimerLayout.setFocusable(true);
				}
				actionButton.requestFocus();
			}
		}, 600);
	}

	private void resetCloseTimer() {
		closeTimerLayout.setTotalMillis(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (fullscreenBitmap != null) {
			fullscreenBitmap.recycle();
		}
		if (loadedBitmap != null) {
			loadedBitmap.recycle();
		}

		if (callback != null) {
			callback.release();
		}

		adLoader = null;
	}

	private void bindActionButton() {
		ActionButton button = adLoader.getAd().getActionButton();
		actionButton.setActionButton(button);
		actionButton.setOnClickListener(actionClickListener);
	}

	@Override
	public void onEnterBackground() {
		inBackground = true;
		hideCloseControls();
		showFullscreenImage();
	}

	private void hideCloseControls() {
		// While a callback countdown is still running, the close timer is neither paused nor
		// hidden here, only the action button is.
		if (callback == null || callback.isCompleted()) {
			closeTimerLayout.pause();
			closeTimerLayout.setVisibility(View.GONE);
		}
		actionButton.setVisibility(View.GONE);
	}

	private void showFullscreenImage() {
		// If the blur is still running, imageReady makes onBlurred apply the blurred image when it
		// arrives.
		if (loadedBitmap != null) {
			fullscreenView.setImageBitmap(loadedBitmap);
		} else {
			imageReady = true;
		}
	}

	@Override
	public void onExitBackground() {
		inBackground = false;
		imageReady = false;
		showCloseControls();
		fullscreenView.setImageBitmap(fullscreenBitmap);
	}

	private void showCloseControls() {
		if (callback == null || callback.isCompleted()) {
			closeTimerLayout.resume();
		}
		closeTimerLayout.setVisibility(View.VISIBLE);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.requestFocus();
	}

	public void updateCloseProgress(long millisUntilFinished) {
		closeTimerLayout.setProgress((int) millisUntilFinished);
	}

	public void startCloseCountdown() {
		closeTimerLayout.complete();
		setupCloseListeners();
		// Completion can come in background mode, where the close control must stay hidden until
		// onExitBackground shows it.
		if (inBackground) {
			closeTimerLayout.setVisibility(View.GONE);
		}
	}

	private void setupCloseListeners() {
		// The close control only turns focusable here if the delayed focus step has already made
		// the action button focusable; otherwise that step handles it.
		if (actionButton.isFocusable()) {
			closeTimerLayout.setFocusable(true);
		}
		closeTimerLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Grows the close control to 1.2x while it has focus and shrinks it back to 1x
				// when focus leaves, over 300 ms each way.
				if (hasFocus) {
					ViewAnimations.animateScale(v, 1f, 1.2f, 300);
				} else {
					ViewAnimations.animateScale(v, 1.2f, 1, 300);
				}
			}
		});
		closeTimerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	public void setCallback(AdCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setActionClickListener(View.OnClickListener clickListener) {
		this.actionClickListener = clickListener;
		// Before the view exists, bindActionButton picks the stored listener up later.
		if (this.actionButton != null) {
			this.actionButton.setOnClickListener(this.actionClickListener);
		}
	}
}
