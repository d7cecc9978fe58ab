/*
 * Builds Measurement Protocol hits as URL-encoded query strings and posts each one on a background
 * thread. Every hit starts from hit(), which adds the protocol version, the client id, the app
 * name and the hit type. The public track methods add their own fields, and send() appends the
 * tracking id before posting. The client id and the install flag are kept in the app's shared
 * preferences, so both survive restarts.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Description: Sends analytics hits (Google Analytics measurement protocol) for the app: the
 * install (once), screens, events and premium product impressions and transactions. Events that
 * are not global carry the app name in their category.
 * Package: com.bravimex.apps.library
 */
public class AnalyticsHelper {

    private static final String COLLECT_URL = "https://www.google-analytics.com/collect";

    private final String trackingId;
    private final String appName;
    /**
     * A random UUID made on first use and reused afterwards, so all hits from one install share
     * one client.
     */
    private final String clientId;
    private final SharedPreferences preferences;

    public AnalyticsHelper(Context context, String trackingId, String appName) {
        this.trackingId = trackingId;
        this.appName = appName;
        preferences = context.getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
        String cid = preferences.getString("client_id", null);
        // Only the first construction on a device finds no stored id; apply() writes the new one
        // in the background.
        if (cid == null) {
            cid = UUID.randomUUID().toString();
            preferences.edit().putString("client_id", cid).apply();
        }
        clientId = cid;
    }

    /**
     * Tracks the install under the market it came from, once per install.
     */
    public void trackInstall(String marketName) {
        // The flag is set before the hit is sent, so any later call does nothing, even if this hit
        // fails to send.
        if (!preferences.getBoolean("install_tracked", false)) {
            preferences.edit().putBoolean("install_tracked", true).apply();
            trackEvent("Install", marketName, appName, true);
        }
    }

    public void trackEvent(String category, String action, String label, boolean isGlobal) {
        // For a non-global event in an app named "Notes", category "Share" is sent as "Notes -
        // Share".
        send(trackingId, hit("event").appendQueryParameter("ec", isGlobal ? category : appName + " - " + category)
                .appendQueryParameter("ea", action).appendQueryParameter("el", label));
    }

    public void trackScreen(String screenName, boolean isGlobal) {
        send(trackingId, hit("screenview").appendQueryParameter("cd", isGlobal ? screenName : appName + " - " + screenName));
    }

    /**
     * Tracks a screen view under another tracking id.
     */
    public void trackCustomScreen(String customTrackingId, String screenName) {
        send(customTrackingId, hit("screenview").appendQueryParameter("cd", screenName));
    }

    public void trackProductTransaction(String productName, String marketplace, double price) {
        // A random transaction id makes each purchase its own transaction. The price is sent both
        // as the revenue and as the price of the single product.
        send(trackingId, hit("event").appendQueryParameter("ec", "Ecommerce").appendQueryParameter("ea", "Purchase")
                .appendQueryParameter("pa", "purchase").appendQueryParameter("ti", UUID.randomUUID().toString())
                .appendQueryParameter("ta", marketplace).appendQueryParameter("tr", Double.toString(price))
                .appendQueryParameter("pr1nm", productName).appendQueryParameter("pr1pr", Double.toString(price)));
    }

    public void trackProductImpression(String productName, String listName) {
        send(trackingId, hit("event").appendQueryParameter("ec", "Ecommerce").appendQueryParameter("ea", "Impression")
                .appendQueryParameter("il1nm", listName).appendQueryParameter("il1pi1nm", productName));
    }

    private Uri.Builder hit(String type) {
        return new Uri.Builder().appendQueryParameter("v", "1").appendQueryParameter("cid", clientId)
                .appendQueryParameter("an", appName).appendQueryParameter("t", type);
    }

    private void send(String tid, Uri.Builder hit) {
        // On the pool, so that a slow collector never holds up the app's other background tasks
        new SendHit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hit.appendQueryParameter("tid", tid).build().getEncodedQuery());
    }

    private static class SendHit extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                // Opens a new connection for each hit; the timeouts limit a stalled connect or
                // read to ten seconds each.
                HttpURLConnection conn = (HttpURLConnection) new URL(COLLECT_URL).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(params[0].getBytes("UTF-8"));
                os.close();
                // Reading the response code waits for the server's reply; the code is only logged
                // and not checked.
                Log.d("AnalyticsHelper", "Hit sent (" + conn.getResponseCode() + "): " + params[0]);
                conn.disconnect();
            } catch (Exception e) {
                Log.e("AnalyticsHelper", "Hit not sent: " + e);
            }
            return null;
        }
    }
}
