/*
 * Builds each ad-server endpoint URL from a base address and an app id, sends it through the
 * HttpRequester and returns its response unchanged. Every public method starts from app(), which
 * yields base/apps/{appId}, then adds its own path segments or query parameters and picks the HTTP
 * method and body. JSON bodies are sent as their toString() text, and failures surface as
 * IOException from the requester.
 */
package com.valvozo.android;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import ads.display.HttpRequester;
import ads.display.HttpRequester.HttpMethod;
import ads.display.HttpResponse;

/**
 * The ad server's API. Its address is the string resource color_tv_api_url.
 */
public class ApiClient {
    private final String baseUrl;
    private final HttpRequester requester;

    /**
     * Neither argument is checked here; a null baseUrl or requester fails only when a request is
     * made.
     */
    public ApiClient(String baseUrl, HttpRequester requester) {
        this.baseUrl = baseUrl;
        this.requester = requester;
    }

    public HttpResponse registerInstallation(String appId, String advertisingId, String jsonBody) throws IOException {
        // With app id 42 and advertising id abc the path becomes
        // base/apps/42/devices/abc/installation; jsonBody is passed through as already-serialized
        // text.
        return requester.request(app(appId).appendPath("devices").appendPath(advertisingId).appendPath("installation").toString(),
                HttpMethod.POST, jsonBody);
    }

    public HttpResponse registerReferrer(String appId, String advertisingId, String referrer) throws IOException {
        try {
            return requester.request(app(appId).appendPath("devices").appendPath(advertisingId).appendPath("referrer").toString(),
                    HttpMethod.POST, new JSONObject().put("referrer", referrer).toString());
        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped so that callers handle a single
            // IOException type.
            throw new IOException(e);
        }
    }

    public HttpResponse fetchAd(String appId, String zone, String advertisingId, String format, String sessionId) throws IOException {
        // Sent as GET with a null body; the query parameters appear in the order appended: zone,
        // identifierForAds, format, sessionId.
        return requester.request(app(appId).appendPath("ads").appendQueryParameter("zone", zone)
                .appendQueryParameter("identifierForAds", advertisingId).appendQueryParameter("format", format)
                .appendQueryParameter("sessionId", sessionId).toString(), HttpMethod.GET, null);
    }

    public HttpResponse sendCrash(String appId, JSONObject crash) throws IOException {
        return requester.request(app(appId).appendPath("crashes").toString(), HttpMethod.POST, crash.toString());
    }

    public HttpResponse sendSession(String appId, HttpMethod method, JSONObject body) throws IOException {
        return requester.request(app(appId).appendPath("sessions").toString(), method, body.toString());
    }

    public HttpResponse postAdStatus(String appId, JSONObject body) throws IOException {
        return requester.request(app(appId).appendPath("adstatus").toString(), HttpMethod.POST, body.toString());
    }

    public HttpResponse fetchRecommendations(String appId, String zoneId, String contextId, String sessionId) throws IOException {
        return requester.request(app(appId).appendPath("recommendations").appendQueryParameter("zone", zoneId)
                .appendQueryParameter("context", contextId).appendQueryParameter("sessionId", sessionId).toString(),
                HttpMethod.GET, null);
    }

    public HttpResponse trackVideoEvent(String appId, String videoId, JSONObject body) throws IOException {
        return requester.request(app(appId).appendPath("videos").appendPath(videoId).appendPath("events").toString(),
                HttpMethod.POST, body.toString());
    }

    /**
     * Parses baseUrl again on each call, so every request gets a fresh builder; appendPath encodes
     * each segment, so a slash inside appId becomes %2F rather than a new path level.
     */
    private Uri.Builder app(String appId) {
        return Uri.parse(baseUrl).buildUpon().appendPath("apps").appendPath(appId);
    }
}
