/*
 * Turns the app's lifecycle into session calls on SdkRequestManager and loads one placement's ad
 * through nested asynchronous callbacks. loadAd fetches JSON, parses it, filters its items, then
 * either keeps the ad directly or first fetches its VAST chain and tries to pre-cache the video.
 * Success always goes through keep, which stores the ad under the placement before reporting it.
 * The fields must be injected before any method runs, since each method dereferences them without
 * checks.
 */
package com.valvozo.android;

import android.content.Context;
import android.text.TextUtils;

import com.valvozo.android.storage.EventStore;
import com.valvozo.android.storage.SdkStorage;
import com.valvozo.android.storage.StorageDelegate;
import com.valvozo.android.storage.UserProfile;

import java.util.List;

import ads.display.AdFilter;
import ads.display.AdItem;
import ads.display.ErrorItem;
import ads.display.EventListener;
import ads.display.EventTracker;
import ads.display.HttpResponse;
import ads.display.ImageLoader;
import ads.display.Logger;
import ads.display.ResponseItem;
import ads.display.SessionConfig;
import ads.display.TaskDispatcher;
import ads.display.VastCallback;
import ads.display.VastDocument;
import ads.display.VastParser;
import ads.display.VastWrapper;

/**
 * Drives the SDK for the app: registration and the session, and loading the ad of a placement.
 * Its fields are filled by the graph (SdkGraph.registerListener).
 */
public class SdkController {
    /**
     * Package-private so SdkControllerMembersInjector.inject can assign each field directly.
     */
    SdkStorage storage;
    TaskDispatcher scheduler;
    SdkRequestManager requestManager;
    SessionConfig sessionConfig;
    StorageDelegate storageDelegate;
    EventStore eventStore;
    UserProfile userProfile;
    AdService adService;
    EventTracker eventTracker;
    ImageLoader imageLoader;

    /**
     * Registers the install and the referrer (once each) and starts a session.
     */
    void start() {
        requestManager.registerSdk();
        requestManager.registerReferrer();
        requestManager.startSession();
    }

    /**
     * Only refreshes the session that start opened; pause ends it.
     */
    void resume() {
        requestManager.updateSession();
    }

    void pause() {
        requestManager.endSession();
    }

    /**
     * Fetches the placement's ad, drops what can't be shown (installed apps, cards without click
     * data), loads its VAST chain and caches its video when it has one, and keeps it for the
     * placement's screen.
     */
    void loadAd(final Context context, final String placement, final VastCallback callback) {
        requestManager.fetchAd(placement, "json", new EventListener() {
            @Override
            public void onResponse(HttpResponse response) {
                try {
                    // A parse failure here throws and ends in the catch below as
                    // INTERNAL_SERVER_ERROR.
                    ResponseItem item = ResponseItem.fromJson(response.getJson());
                    // An ErrorItem passes on the server's own message; any other non-ad response
                    // reports "Not an ad".
                    if (!(item instanceof AdItem)) {
                        callback.onAdFailed(ColorTvError.ErrorCode.NO_ADS, item instanceof ErrorItem
                                ? ((ErrorItem) item).getErrorMessage() : "Not an ad");
                        return;
                    }
                    final AdItem ad = (AdItem) item;
                    // Runs before the emptiness check, so an ad whose items were all removed here
                    // is reported as NO_ADS instead of being kept.
                    AdFilter.removeInstalledApps(context, requestManager, ad);
                    // filterByType returning false, a null item list and an empty list all end the
                    // same way, as NO_ADS.
                    if (!AdFilter.filterByType(ad) || ad.getItems() == null || ad.getItems().isEmpty()) {
                        callback.onAdFailed(ColorTvError.ErrorCode.NO_ADS, "No ads to show");
                    } else if (TextUtils.isEmpty(ad.getAd().getMarkupUrl())) {
                        keep(ad);
                    } else {
                        requestManager.fetchVastAd(ad, new VastCallback() {
                            @Override
                            public void onAdLoaded(AdItem adItem) {
                                // Only the last response of the chain is parsed, and only its
                                // first document is used; an empty chain makes get(-1) throw,
                                // which the catch below absorbs.
                                List<String> chain = adItem.getAd().getVastResponses();
                                try {
                                    VastDocument last = VastParser.parse(chain.get(chain.size() - 1)).get(0);
                                    SdkGraph.Holder.getInstance().getLongVideoCache()
                                            .cache(new VastWrapper(last).getMedia().getUrl());
                                } catch (Exception e) {
                                    // A failure to parse or cache only logs; the ad is still kept
                                    // and reported loaded.
                                    Logger.warning("The ad's video is not cached, it will stream");
                                }
                                keep(adItem);
                            }

                            @Override
                            public void onAdFailed(ColorTvError.ErrorCode code, String message) {
                                // VAST failures reach the caller with their own code and message.
                                callback.onAdFailed(code, message);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Also catches exceptions thrown from keep on the direct path, including one
                    // from the caller's onAdLoaded.
                    callback.onAdFailed(ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR, "Invalid ad response: " + e);
                }
            }

            // Saving first means the placement's ad is already in storage when onAdLoaded runs, so
            // a screen opened from that callback can load it.
            private void keep(AdItem ad) {
                storageDelegate.saveAdItem(placement, ad);
                callback.onAdLoaded(ad);
            }

            @Override
            public void onRequestFailed(Exception e) {
                // The exception itself is not passed on; the caller sees only NETWORK_ERROR.
                callback.onAdFailed(ColorTvError.ErrorCode.NETWORK_ERROR, "Request failed");
            }
        });
    }
}
