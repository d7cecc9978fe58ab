// Stand-in for Facebook Audience Network (not served): an empty banner view; every load reports no
// fill to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        InterstitialAd.reportNoFill(this, listener);
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
