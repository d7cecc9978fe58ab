// Stand-in for the MobFox SDK (not served): an interstitial that never fills; every load reports
// a failure to its listener on the main thread.
package com.mobfox.sdk.interstitialads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(InterstitialAd interstitial);

        void onInterstitialFailed(InterstitialAd interstitial, Exception e);
    }

    private InterstitialAdListener listener;
    private String inventoryHash;

    public InterstitialAd(Context context) {
    }

    public void setInventoryHash(String inventoryHash) {
        this.inventoryHash = inventoryHash;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final InterstitialAd interstitial = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialFailed(interstitial, new Exception("No fill"));
            }
        });
    }

    public void show() {
    }
}
