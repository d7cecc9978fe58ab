// Stand-in for Facebook Audience Network (not served): the callbacks of a banner or an interstitial.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
