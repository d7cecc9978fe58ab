/*
 * Drives a visible countdown on a card and, when it runs out, clicks a target view for the user.
 * prepare finds the countdown layout in the container, shows it and builds the CountDownTimer.
 * start and stop do nothing until prepare has run, and stop also hides the countdown again.
 */
package ads.display;

import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;

import com.valvozo.android.R;
import com.valvozo.android.ui.CountdownTimerLayout;

public class AutoPlayTimer implements CountdownController {

	/**
	 * Receives the click when the countdown ends; the one-argument constructor uses the container
	 * itself.
	 */
	private final View clickTarget;
	private CountDownTimer timer;
	private CountdownTimerLayout timerLayout;
	private View container;

	public AutoPlayTimer(View container) {
		this(container, container);
	}

	public AutoPlayTimer(View container, View clickTarget) {
		this.container = container;
		this.clickTarget = clickTarget;

		timerLayout = (CountdownTimerLayout) container.findViewById(R.id.ctlAutoPlayTimer);
	}

    @Override
	public void prepare(int totalMillis) {
		timerLayout.setTotalMillis(totalMillis);
		timerLayout.setVisibility(View.VISIBLE);
		timer = createTimer(totalMillis);
	}

	@NonNull
	private CountDownTimer createTimer(int totalMillis) {
		// Ticks every 50 ms, so the layout's progress, given in remaining milliseconds, updates
		// about twenty times a second.
		return new CountDownTimer(totalMillis, 50L) {
			@Override
			public void onTick(long millisUntilFinished) {
				timerLayout.setProgress((int) millisUntilFinished);
			}

			@Override
			public void onFinish() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					clickTarget.callOnClick();
				} else {
					clickTarget.performClick();
				}
				timerLayout.setVisibility(View.INVISIBLE);
			}
		};
	}

    @Override
	public void start() {
		if (timer != null) {
			timer.start();
		}
	}

    @Override
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timerLayout.setVisibility(View.INVISIBLE);
		}
	}
}
