// Stand-in for Amazon Mobile Ads (not served): an empty banner view; every load reports no fill to
// its listener on the main thread.
package com.amazon.device.ads;

import android.content.Context;
import android.view.View;

public class AdLayout extends View implements Ad {
    private AdListener listener;

    public AdLayout(Context context) {
        super(context);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        InterstitialAd.reportNoFill(this, listener);
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
