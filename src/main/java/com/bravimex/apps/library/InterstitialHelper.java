/*
 * Runs a waterfall of interstitial ad networks. showInterstitial() builds a queue of network
 * numbers from the ids that are not "0". showNextInterstitial() then takes the head of the queue
 * and loads that network's ad; it shows the ad on load and calls itself again on failure. The
 * queue is a field shared by every listener, so each new showInterstitial() call replaces it.
 * onCreate, onResume and onPause pass the matching activity callbacks on to the ad SDKs. The TV
 * path uses one video placement instead of the queue.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.tapit.advertising.TapItAdvertising;
import com.tapit.advertising.TapItInterstitialAd;
import com.valvozo.android.ColorTvError;
import com.valvozo.android.ColorTvSdk;

import ads.display.AdItem;
import ads.display.VastCallback;

import java.util.ArrayList;

/**
 * Shows one interstitial, trying the networks whose id is not "0" in this order: MobFox, AdMob,
 * Amazon, Facebook, TapIt. A failed network hands over to the next one; with none left, a short
 * message is shown only when setShowNoMessages(true) was called. On TV the ad SDK shows a video
 * placement instead.
 */
public class InterstitialHelper {
    private Activity activity;
    /**
     * A value of "0" means the network is not used; each id is compared with contentEquals, so
     * none may be null.
     */
    private String mobfoxId, admobId, amazonId, facebookId, tapitId, colorTvId;
    /**
     * Holds "1" to "5" for the networks still to try, in order; showNextInterstitial removes
     * entries from the front.
     */
    private ArrayList<String> adOrder = new ArrayList<>();
    /**
     * False by default, so an empty waterfall stays silent unless setShowNoMessages(true) was
     * called.
     */
    private boolean showNoMessages = false;
    private static final String TV_PLACEMENT = "interstitial";

    public InterstitialHelper(Activity accessiblityActivity, String platformId, String mobfoxInterstitial,
                              String admobInterstitial, String amazonAppId, String facebookInterstitial,
                              String tapitInterstitial, String colorTvAppId) {
        activity = accessiblityActivity;
        mobfoxId = mobfoxInterstitial;
        admobId = admobInterstitial;
        amazonId = amazonAppId;
        facebookId = facebookInterstitial;
        tapitId = tapitInterstitial;
        colorTvId = colorTvAppId;
    }

    public void onCreate() {
        // Only a real app key is registered; with "0" the registration is skipped.
        if (!amazonId.contentEquals("0"))
            AdRegistration.setAppKey(amazonId);
    }

    public void onResume() {
        ColorTvSdk.onResume();
    }

    public void onPause() {
        ColorTvSdk.onPause();
    }

    public void setShowNoMessages(boolean show) {
        showNoMessages = show;
    }

    public void showInterstitial() {
        // A fresh list, so entries left over from an earlier waterfall are dropped before the new
        // one starts.
        adOrder = new ArrayList<>();
        String[] ids = {mobfoxId, admobId, amazonId, facebookId, tapitId};
        for (int i = 0; i < ids.length; i++)
            if (!ids[i].contentEquals("0"))
                adOrder.add(Integer.toString(i + 1));
        showNextInterstitial();
    }

    /**
     * On TV the interstitial is the ad SDK's video placement.
     */
    public void showTvInterstitial() {
        // With no TV app id there is nothing to load, and the caller gets the same no-ad result as
        // from an empty queue.
        if (colorTvId.contentEquals("0")) {
            noInterstitial();
            return;
        }
        // The SDK is set up with the app id again on each call, right before loading.
        ColorTvSdk.init(activity, colorTvId);
        ColorTvSdk.loadAd(activity, TV_PLACEMENT, new VastCallback() {
            @Override
            public void onAdLoaded(AdItem adItem) {
                // Both outcomes are posted to the UI thread, where showing an ad and making a
                // Toast run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ColorTvSdk.showAd(activity, TV_PLACEMENT);
                    }
                });
            }

            @Override
            public void onAdFailed(ColorTvError.ErrorCode code, String message) {
                Log.d("ApeAppsLibrary", "InterstitialHelper: No TV ad: " + message);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noInterstitial();
                    }
                });
            }
        });
    }

    private void showNextInterstitial() {
        // An empty queue ends the waterfall: either no network was set up or every one failed.
        if (adOrder.size() == 0) {
            noInterstitial();
            return;
        }
        // The entry is removed before loading, so a network's failure callback moves on to the
        // next entry instead of trying the same one again.
        String currentAd = adOrder.remove(0);
        Log.d("ApeAppsLibrary", "InterstitialHelper: CurrentAd: " + currentAd);
        if (currentAd.contentEquals("1")) {
            com.mobfox.sdk.interstitialads.InterstitialAd mobfox = new com.mobfox.sdk.interstitialads.InterstitialAd(activity);
            mobfox.setInventoryHash(mobfoxId);
            mobfox.setListener(new com.mobfox.sdk.interstitialads.InterstitialAd.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(com.mobfox.sdk.interstitialads.InterstitialAd interstitial) {
                    interstitial.show();
                }

                @Override
                public void onInterstitialFailed(com.mobfox.sdk.interstitialads.InterstitialAd interstitial, Exception e) {
                    // A failure hands over to the next network. A success shows the ad and ends
                    // the waterfall, since nothing else calls showNextInterstitial.
                    showNextInterstitial();
                }
            });
            mobfox.load();
        } else if (currentAd.contentEquals("2")) {
            final com.google.android.gms.ads.InterstitialAd admob = new com.google.android.gms.ads.InterstitialAd(activity);
            admob.setAdUnitId(admobId);
            admob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    admob.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    showNextInterstitial();
                }
            });
            // Adds the emulator as a test device, so runs on an emulator get test ads.
            admob.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
        } else if (currentAd.contentEquals("3")) {
            final com.amazon.device.ads.InterstitialAd amazon = new com.amazon.device.ads.InterstitialAd(activity);
            amazon.setListener(new com.amazon.device.ads.AdListener() {
                @Override
                public void onAdLoaded(Ad ad, AdProperties adProperties) {
                    amazon.showAd();
                }

                @Override
                public void onAdFailedToLoad(Ad ad, AdError adError) {
                    showNextInterstitial();
                }

                @Override
                public void onAdExpanded(Ad ad) { }

                @Override
                public void onAdCollapsed(Ad ad) { }

                @Override
                public void onAdDismissed(Ad ad) { }
            });
            amazon.loadAd();
        } else if (currentAd.contentEquals("4")) {
            final com.facebook.ads.InterstitialAd facebook = new com.facebook.ads.InterstitialAd(activity, facebookId);
            facebook.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    // The failed ad is destroyed before the next network is tried.
                    ad.destroy();
                    showNextInterstitial();
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    facebook.show();
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) { }
            });
            facebook.loadAd();
        } else {
            // Reached for "5", the only other value the queue can hold.
            TapItInterstitialAd tapit = new TapItInterstitialAd(activity,
                    TapItAdvertising.get().getAdRequestBuilder(tapitId).getTapItAdRequest());
            tapit.setListener(new TapItInterstitialAd.TapItInterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(TapItInterstitialAd interstitial) {
                    interstitial.show();
                }

                @Override
                public void onInterstitialFailed(TapItInterstitialAd interstitial, String error) {
                    showNextInterstitial();
                }
            });
            tapit.load();
        }
    }

    private void noInterstitial() {
        Log.d("ApeAppsLibrary", "InterstitialHelper: No interstitial to show");
        if (showNoMessages)
            Toast.makeText(activity, "No sponsor is available right now. Please try again later.", Toast.LENGTH_SHORT).show();
    }
}
