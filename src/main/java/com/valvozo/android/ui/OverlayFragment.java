/*
 * Builds a full-screen FrameLayout in code, translucent black with a centred spinner. The
 * dismissable argument, set through newInstance, decides whether a tap removes the fragment. The
 * listener fires from onDestroyView, so it hears any teardown of the view, not only a tap.
 */
package com.valvozo.android.ui;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A dimmed, busy overlay over the whole screen while an ad loads. A dismissable one goes away when
 * it is tapped. Its listener hears when it has been removed.
 */
public class OverlayFragment extends Fragment {

    public interface OnRemovedListener {
        void onRemoved();
    }

    private OnRemovedListener onRemovedListener;

    /**
     * The flag goes in the arguments Bundle, which onCreateView reads back; a fragment made
     * without this factory has no arguments to read.
     */
    public static OverlayFragment newInstance(boolean dismissable) {
        OverlayFragment fragment = new OverlayFragment();
        Bundle args = new Bundle();
        args.putBoolean("dismissable", dismissable);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnRemovedListener(OnRemovedListener listener) {
        onRemovedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout overlay = new FrameLayout(getActivity());
        // Black at an alpha of 160 out of 255 dims the screen beneath while leaving it visible.
        overlay.setBackgroundColor(Color.argb(160, 0, 0, 0));
        // Being clickable makes the overlay take every touch, so views beneath it get none, even
        // when it is not dismissable.
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(getActivity()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (getArguments().getBoolean("dismissable")) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commitAllowingStateLoss lets a tap remove the overlay even after the
                    // activity's state has been saved.
                    getFragmentManager().beginTransaction().remove(OverlayFragment.this).commitAllowingStateLoss();
                }
            });
        }
        return overlay;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (onRemovedListener != null) {
            onRemovedListener.onRemoved();
        }
    }
}
