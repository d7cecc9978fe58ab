// Stand-in for Amazon Mobile Ads (not served): an interstitial that never fills; every load
// reports no fill to its listener on the main thread.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        reportNoFill(this, listener);
        return true;
    }

    public boolean showAd() {
        return false;
    }

    static void reportNoFill(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailedToLoad(ad, new AdError());
            }
        });
    }
}
