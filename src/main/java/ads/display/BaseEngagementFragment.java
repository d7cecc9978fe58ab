/*
 * Holds what every engagement ad screen shares with its subclasses: the ad, its watch-time
 * callback and its action listener are set from outside, and a subclass calls onAssetLoaded once
 * its picture is shown. That starts the auto-close countdown, which drives the progress layout and
 * finishes the activity at the end; onDestroy cancels it. setAdItem must come before
 * setAutoCloseTimer, and setAutoCloseTimer before onAssetLoaded, because each reads what the
 * earlier one set.
 */
package ads.display;

import android.app.Fragment;
import android.os.CountDownTimer;
import android.view.View;

import com.valvozo.android.ui.CountdownTimerLayout;

/**
 * An engagement ad's screen: its ad, its watch-time callback, its action, and the auto close
 * that starts once its picture is loaded (when the ad asks for one).
 */
public abstract class BaseEngagementFragment extends Fragment {
    protected AdItem adItem;
    protected AdCallback callback;
    protected View.OnClickListener actionClickListener;
    private CountdownTimerLayout autoCloseTimer;
    private CountDownTimer autoClose;

    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }

    protected void setAutoCloseTimer(CountdownTimerLayout timer) {
        autoCloseTimer = timer;
        autoCloseTimer.setVisibility(adItem.isAutoCloseVisible() ? View.VISIBLE : View.GONE);
    }

    protected void onAssetLoaded() {
        // The ad gives seconds, so 5 becomes 5000 ms, ticked every 100 ms; zero or a negative
        // value means no auto close and no timer is made.
        final int totalMillis = adItem.getAutoCloseDuration() * 1000;
        if (totalMillis <= 0) {
            return;
        }
        autoCloseTimer.setTotalMillis(totalMillis);
        autoClose = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows elapsed time: with 5000 ms total and 3200 left, progress is 1800.
                autoCloseTimer.setProgress((int) (totalMillis - millisUntilFinished));
            }

            @Override
            public void onFinish() {
                autoCloseTimer.complete();
                // The fragment may no longer be attached to an activity, in which case there is
                // nothing to finish.
                if (getActivity() != null) getActivity().finish();
            }
        }.start();
    }

    public abstract void onEnterBackground();

    public abstract void onExitBackground();

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void setActionClickListener(View.OnClickListener listener) {
        actionClickListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (autoClose != null) {
            autoClose.cancel();
        }
    }
}
