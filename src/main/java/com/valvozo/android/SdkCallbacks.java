/*
 * Keeps a single process-wide listener in a static field and forwards recommended-video clicks to
 * it. Setting a listener replaces the previous one, and setting null stops delivery.
 */
package com.valvozo.android;

import ads.display.RecommendationItem;

/**
 * Tells the app about what the user does in the SDK's screens.
 */
public class SdkCallbacks {

    public interface RecommendedVideoListener {
        void onRecommendedVideoClicked(RecommendationItem.RecommendedVideo video);
    }

    private static RecommendedVideoListener recommendedVideoListener;

    public static void setRecommendedVideoListener(RecommendedVideoListener listener) {
        recommendedVideoListener = listener;
    }

    public static void fireRecommendedVideoClickedEvent(RecommendationItem.RecommendedVideo video) {
        // With no listener set, the click is dropped, not queued for a listener set later.
        if (recommendedVideoListener != null) {
            recommendedVideoListener.onRecommendedVideoClicked(video);
        }
    }
}
