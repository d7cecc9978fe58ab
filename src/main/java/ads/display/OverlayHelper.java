/*
 * Keeps at most one overlay fragment, held in a static field shared across activities and attached
 * to the window's decor view. Each show first removes any current overlay. Hiding clears the
 * field, so isOverlayShown turns false at once, even before the removal transaction runs.
 */
package ads.display;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.View;

import com.valvozo.android.ui.OverlayFragment;

public class OverlayHelper {

    private static OverlayFragment overlayFragment;

    public static void showOverlay(Activity activity) {
        hideOverlay(activity);

        // the decor view gets a fixed id so the overlay fragment can be attached to it
        View decorView = activity.getWindow().getDecorView();
        decorView.setId(99);
        FragmentTransaction tx = activity.getFragmentManager().beginTransaction();
        overlayFragment = OverlayFragment.newInstance(true);
        tx.add(99, overlayFragment);
        tx.commit();
    }

    public static void showOverlayNoDismiss(Activity activity) {
        hideOverlay(activity);

        View decorView = activity.getWindow().getDecorView();
        decorView.setId(99);
        FragmentTransaction tx = activity.getFragmentManager().beginTransaction();
        // Differs from showOverlay only in passing false to OverlayFragment.newInstance.
        overlayFragment = OverlayFragment.newInstance(false);
        tx.add(99, overlayFragment);
        tx.commit();
    }

    public static void hideOverlay(Activity activity) {
        hideOverlayWithCallback(activity, null);
    }

    public static void hideOverlayWithCallback(Activity activity, OverlayFragment.OnRemovedListener listener) {
        if (overlayFragment != null) {
            overlayFragment.setOnRemovedListener(listener);
            FragmentTransaction tx = activity.getFragmentManager().beginTransaction();
            tx.remove(overlayFragment);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            tx.commitAllowingStateLoss();

            overlayFragment = null;

        } else if (listener != null) {
            listener.onRemoved();
        }
    }

    public static boolean isOverlayShown() {
        return overlayFragment != null;
    }

}
