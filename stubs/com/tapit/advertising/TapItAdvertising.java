// Stand-in for the TapIt SDK (not served): makes the stand-in banner views and requests.
package com.tapit.advertising;

import android.content.Context;

public class TapItAdvertising {
    private static final TapItAdvertising INSTANCE = new TapItAdvertising();

    public static TapItAdvertising get() {
        return INSTANCE;
    }

    public TapItBannerAdView getAdBannerView(Context context) {
        return new TapItBannerAdView(context);
    }

    public TapItAdRequest.Builder getAdRequestBuilder(String zoneId) {
        return new TapItAdRequest.Builder(zoneId);
    }
}
