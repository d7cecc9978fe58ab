package com.valvozo.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import ads.display.AdItem;
import ads.display.EventListener;
import ads.display.HttpRequester;
import ads.display.HttpResponse;
import ads.display.Logger;
import ads.display.TaskDispatcher;

/**
 * Opens ads and links for the user, reports finished videos, and requests tracking and VAST URLs.
 */
public class AdService {
    /** Status reported to the server when an ad's video has been watched to the end. */
    public static final int STATUS_VIDEO_COMPLETED = 1;

    private final TaskDispatcher scheduler;
    private final SdkRequestManager requestManager;
    private final HttpRequester requester;

    public AdService(TaskDispatcher scheduler, SdkRequestManager requestManager, HttpRequester requester) {
        this.scheduler = scheduler;
        this.requestManager = requestManager;
        this.requester = requester;
    }

    public void openUrl(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Sends the ad's click tracker, then opens its click URL (its store page when it has none).
     */
    public void openAd(Activity activity, AdItem.Ad ad) {
        if (!TextUtils.isEmpty(ad.getClickTracker())) {
            requestUrl(ad.getClickTracker(), new EventListener());
        }
        String url = ad.getClickUrl();
        if (TextUtils.isEmpty(url)) {
            url = TextUtils.isEmpty(ad.getClickFallbackUrl()) ? "market://details?id=" + ad.getBundleId() : ad.getClickFallbackUrl();
        }
        openUrl(url, activity);
    }

    public void onVideoCompleted(AdItem.Ad ad) {
        requestManager.reportAdStatus(ad, STATUS_VIDEO_COMPLETED);
    }

    /**
     * GETs the URL on a network thread and tells the listener there: onResponse for a 2xx,
     * onFailedResponse for any other status, onRequestFailed when it can't be reached.
     */
    public void requestUrl(final String url, final EventListener listener) {
        scheduler.execute(TaskDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = requester.request(url, HttpRequester.HttpMethod.GET, null);
                    if (response.isSuccess()) {
                        listener.onResponse(response);
                    } else {
                        listener.onFailedResponse(response);
                    }
                } catch (IOException e) {
                    Logger.warning("Request to " + url + " failed");
                    listener.onRequestFailed(e);
                }
            }
        });
    }
}
