// Stand-in for the TapIt SDK (not served): an interstitial that never fills; every load reports an
// error to its listener on the main thread.
package com.tapit.advertising;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TapItInterstitialAd {
    public interface TapItInterstitialAdListener {
        void onInterstitialLoaded(TapItInterstitialAd interstitial);

        void onInterstitialFailed(TapItInterstitialAd interstitial, String error);
    }

    private final TapItAdRequest request;
    private TapItInterstitialAdListener listener;

    public TapItInterstitialAd(Context context, TapItAdRequest request) {
        this.request = request;
    }

    public void setListener(TapItInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final TapItInterstitialAd interstitial = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialFailed(interstitial, "No fill");
            }
        });
    }

    public void show() {
    }
}
