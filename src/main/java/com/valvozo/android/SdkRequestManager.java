/*
 * Runs the SDK's server traffic. Each public call reads identifiers from SdkStorage and queues a
 * Runnable on the TaskDispatcher's NETWORK thread that calls ApiClient; where a listener is given,
 * the response is re-posted to the MAIN thread. Session calls share one Handler for delayed pings
 * and one-minute retries. A successful POST stores the returned session id, which later session,
 * ad-fetch, recommendation and video-event requests read back from storage. VAST loading follows
 * wrapper tags by recursion, carrying one chain list and one map of fallback lists through every
 * level until a playable inline document is found or every alternative is spent.
 */
package com.valvozo.android;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.valvozo.android.storage.CrashStorage;
import com.valvozo.android.storage.SdkStorage;
import com.valvozo.android.storage.SdkStorage.Flag;
import com.valvozo.android.storage.SdkStorage.Key;
import com.valvozo.android.storage.UserProfile;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import ads.display.AdItem;
import ads.display.EventListener;
import ads.display.HttpRequester;
import ads.display.HttpRequester.HttpMethod;
import ads.display.HttpResponse;
import ads.display.Logger;
import ads.display.MediaFileSelector;
import ads.display.NetworkScanner;
import ads.display.TaskDispatcher;
import ads.display.TaskDispatcher.ThreadType;
import ads.display.VastCallback;
import ads.display.VastDocument;
import ads.display.VastMedia;
import ads.display.VastParser;

/**
 * Bridge between the API and the SDK. Mostly handles session management, event logging and ad
 * fetching.
 */
public class SdkRequestManager {

    /**
     * One minute, that is 60,000 ms, between a failed session request and its retry.
     */
    private static final long RETRY_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private ApiClient apiClient;
    private SdkStorage storage;
    private TaskDispatcher executor;
    private CrashStorage crashStore;
    private Handler handler;
    private NetworkScanner networkScanner;
    private UserProfile userProfile;
    private HttpRequester httpRequester;

    public SdkRequestManager(TaskDispatcher executor,
                             ApiClient apiClient,
                             SdkStorage storage,
                             CrashStorage crashStore,
                             NetworkScanner networkScanner,
                             UserProfile userProfile,
                             HttpRequester httpRequester) {
        this.storage = storage;
        this.executor = executor;
        this.apiClient = apiClient;
        this.crashStore = crashStore;
        this.networkScanner = networkScanner;
        this.userProfile = userProfile;
        // Handler() with no arguments binds to the Looper of the thread running this constructor,
        // and it throws if that thread has no Looper. Pings and retries therefore run on that
        // thread and only then hand the request to the NETWORK thread.
        this.handler = new Handler();
        this.httpRequester = httpRequester;
    }

    /**
     * Sends information about SDK and app to the server, used for analytics. Won't perform any
     * action if one of the required fields (appId or advId) is empty or the installation has
     * already been registered.
     */
    void registerSdk() {

        // Read on the calling thread before dispatch; the Runnable uses these captured values.
        final String appId = storage.getString(Key.APP_ID);
        final String advertisingId = storage.getString(Key.ADVERTISING_ID);

        // The registration flag is checked here, before the request is queued, and set only after
        // a 200 reply. Any other status leaves it false, so a later call sends the request again.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(advertisingId) && !storage
                .getFlag(Flag.REGISTERED_INSTALLATION)) {
            executor.execute(ThreadType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject body = new JSONObject();
                        // The same fixed SDK version literal is also sent in session and ad-status
                        // bodies.
                        body.put("sdkVersion", "3.0.0");
                        body.put("appVersion", storage.getString(Key.APP_VERSION));

                        HttpResponse response = apiClient.registerInstallation(appId, advertisingId, body.toString());

                        // Only exactly 200 counts as success here; other 2xx codes take the
                        // warning branch.
                        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            Logger.info("SERVER: Registered SDK");
                            storage.setFlag(Flag.REGISTERED_INSTALLATION, true);
                        } else {
                            Logger.warning("Error while registering SDK, status code: " + response
                                    .getResponseCode());
                        }
                    } catch (IOException e) {
                        Logger.warning("Error while registering SDK because of server connection " +
                                "exception");
                        if (ColorTvSdk.isDebugMode()) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        if (ColorTvSdk.isDebugMode()) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    /**
     * Sends referrer data to the server, used for analytics. Won't perform any action if one of
     * the required fields (referrer, appId or advId) is empty or the referrer has already been
     * registered.
     */
    void registerReferrer() {

        final String referrer = storage.getString(Key.REFERRER);
        final String appId = storage.getString(Key.APP_ID);
        final String advertisingId = storage.getString(Key.ADVERTISING_ID);

        // All three values must be non-empty and the flag unset. As in registerSdk, the flag is
        // set only on a 200 reply.
        if (!TextUtils.isEmpty(referrer) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty
                (advertisingId) && !storage.getFlag(Flag.REGISTERED_REFERRER)) {
            executor.execute(ThreadType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpResponse response = apiClient.registerReferrer(appId, advertisingId, referrer);

                        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            Logger.debug("REFERRER: Successfully registered");
                            storage.setFlag(Flag.REGISTERED_REFERRER, true);
                        } else {
                            Logger.warning("Error while registering referrer, server response code " +
                                    response.getResponseCode());
                        }
                    } catch (IOException e) {
                        Logger.warning("Error while registering referrer because of server connection " +
                                "exception");
                        if (ColorTvSdk.isDebugMode()) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Makes a call to fetch the ad data from the server, using all stored info. A received
     * response is delivered to the listener on the main thread.
     *
     * @param zone     ad zone id
     * @param format   expected type of ad type
     * @param listener listener which is used to track callbacks of this request
     */
    void fetchAd(final String zone, final String format, final EventListener listener) {

        // Captured at call time, so a session id stored after this call is not used by this
        // request.
        final String appId = storage.getString(Key.APP_ID);
        final String advertisingId = storage.getString(Key.ADVERTISING_ID);
        final String sessionId = storage.getString(Key.SESSION_ID);

        executor.execute(ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = apiClient.fetchAd(appId, zone, advertisingId, format,
                            sessionId);

                    // Every completed response, whatever its status code, goes to onResponse on
                    // the MAIN thread, and the listener decides what a failure code means.
                    executor.execute(ThreadType.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (SocketTimeoutException e) {
                    Logger.warning("Connection timeout, request has been cancelled.");
                    listener.onRequestFailed(e);
                } catch (IOException e) {
                    Logger.error("Error while fetching ad because of server connection exception");
                    listener.onRequestFailed(e);
                    if (ColorTvSdk.isDebugMode()) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Starts a session with the server. The returned sessionId is stored and the next ping is
     * scheduled.
     */
    public void startSession() {
        // POST with pings: on success, storeSessionId saves the new id and schedulePing starts the
        // ping cycle.
        sendSessionRequest(HttpMethod.POST, true);
    }

    /**
     * Updates an active session without scheduling pings.
     */
    public void updateSession() {
        // PUT without pings. A 404 reply still leads to startSession, which does schedule pings.
        sendSessionRequest(HttpMethod.PUT, false);
    }

    /**
     * Ends an active session, if one is present.
     */
    public void endSession() {
        // DELETE sends the stored session id. doPings is false and schedulePing also skips DELETE,
        // so no ping follows it.
        sendSessionRequest(HttpMethod.DELETE, false);
    }

    /**
     * Sends all current stored crashes to the server.
     */
    public void sendCrashReports() {
        executor.execute(ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                // Stored crashes are sent one at a time, all within this single NETWORK task.
                JSONArray crashes = crashStore.getCrashes();

                // Returning here leaves storage untouched, so saveCrashes is not called when
                // nothing was stored.
                if (crashes == null || crashes.length() == 0) {
                    return;
                }

                String appId = storage.getString(Key.APP_ID);
                JSONArray unsentCrashes = new JSONArray();

                // Example: with three crashes where the second gets a non-success reply and the
                // third throws IOException, unsentCrashes ends up holding the second and third.
                for (int i = 0; i < crashes.length(); i++) {
                    try {
                        JSONObject crash = crashes.getJSONObject(i);
                        try {
                            HttpResponse response = apiClient.sendCrash(appId, crash);

                            if (!response.isSuccess()) {
                                unsentCrashes.put(crash);
                            }
                        } catch (IOException e) {
                            unsentCrashes.put(crash);
                            Logger.error("Error while sending crash because of server connection " +
                                    "exception");
                            if (ColorTvSdk.isDebugMode()) {
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        // An entry that cannot be read as a JSON object is neither sent nor added
                        // to unsentCrashes, so it is gone after the save below.
                        Logger.error("Error while sending crash because could not parse JSON");
                        if (ColorTvSdk.isDebugMode()) {
                            e.printStackTrace();
                        }
                    }
                }
                // Replaces the stored crashes with only the failed ones; when every send succeeds,
                // an empty array is passed.
                crashStore.saveCrashes(unsentCrashes);
            }
        });
    }

    /**
     * Sends a session request with a given method (POST, PUT or DELETE).
     *
     * @param method  type of HTTP method to be used
     * @param doPings whether this session will use pings or not
     */

    private void sendSessionRequest(final HttpMethod method, final boolean doPings) {
        // createSessionTask runs on the calling thread, so the session id is read now, while the
        // request itself runs later on the NETWORK thread.
        executor.execute(ThreadType.NETWORK, createSessionTask(method, doPings));
    }

    /**
     * One shared instance. After a DELETE, the handler drops the pending ping and every retry
     * posted by scheduleRetry.
     */
    private Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            pingSession();
        }
    };

    /**
     * Sends a session ping, scheduling the next one.
     */
    public void pingSession() {
        // PUT with doPings true. Each successful ping schedules the next one from the pingInterval
        // in its reply, so the cycle lasts as long as the server keeps returning one.
        sendSessionRequest(HttpMethod.PUT, true);
    }

    /**
     * Returns a task that sends one session request. From the reply it may store the id, schedule
     * a ping, start a new session or schedule a retry.
     */
    private Runnable createSessionTask(final HttpMethod method, final boolean doPings) {
        // Captured outside the Runnable. A retry builds a new task and so reads the id again.
        final String sessionId = storage.getString(Key.SESSION_ID);

        return new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike sessionId, these are read when the task runs, so a delayed retry
                    // sends the values current at that moment.
                    String appId = storage.getString(Key.APP_ID);
                    String advertisingId = storage.getString(Key.ADVERTISING_ID);
                    String userId = storage.getString(Key.USER_ID);
                    JSONObject body = buildBody(sessionId, advertisingId, userId);
                    HttpResponse response = apiClient.sendSession(appId, method, body);
                    if (method.equals(HttpMethod.DELETE)) {
                        // Reached only if the request returned without an IOException. After a
                        // connection error the pending ping stays queued and the DELETE is
                        // retried. A failed DELETE schedules its own retry below.
                        handler.removeCallbacksAndMessages(null);
                    }
                    handleResponse(response, method, doPings);
                } catch (JSONException e) {
                    Logger.warning("Error while logging session, invalid JSON");
                    if (ColorTvSdk.isDebugMode()) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    Logger.warning("Error while logging session because of server connection " +
                            "exception");
                    // Retries with the same method and doPings after RETRY_DELAY_MILLIS, with no
                    // limit on attempts.
                    scheduleRetry(method, doPings);
                    if (ColorTvSdk.isDebugMode()) {
                        e.printStackTrace();
                    }
                }
            }

            @NonNull
            private JSONObject buildBody(String sessionId, String advertisingId, String userId)
                    throws JSONException {
                JSONObject body = new JSONObject();

                // Left out when empty, as on a start with no stored id, rather than sent as an
                // empty value.
                if (!TextUtils.isEmpty(sessionId)) {
                    body.put("sessionId", sessionId);
                }

                // org.json's put with a null value removes the key, so a missing advertising id or
                // user id yields no field at all.
                body.put("identifierForAds", advertisingId);
                body.put("sdkVersion", "3.0.0");
                body.put("appVersion", storage.getString(Key.APP_VERSION));
                body.put("timezone", TimeZone.getDefault().getID());
                // getDisplayLanguage() names the language in the default locale itself, for
                // example "English" or "Deutsch", not as an ISO code.
                body.put("language", Locale.getDefault().getDisplayLanguage());
                body.put("thirdPartyUserId", userId);

                addUserInfo(body);
                addDevices(body);
                return body;
            }

            private void addDevices(JSONObject root) throws JSONException {
                JSONArray devices = new JSONArray();
                String[] hosts = networkScanner.getHosts();
                for (String host : hosts) {
                    devices.put(host);
                }

                // devices is added only when the scanner reported at least one host.
                if (devices.length() > 0) {
                    root.put("devices", devices);
                }
            }

            private void handleResponse(HttpResponse response,
                                        HttpMethod method,
                                        boolean doPings) throws IOException, JSONException {
                // On any success the id is stored (POST only), and a ping is scheduled when
                // doPings is set.
                if (response.isSuccess()) {
                    storeSessionId(response);

                    if (doPings) {
                        schedulePing(response);
                    }
                } else if (response.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND &&
                        method.equals(HttpMethod.PUT)) {
                    // A PUT answered with 404 starts a new session.
                    startSession();
                } else {
                    // Every other failure, including a 404 for POST or DELETE, is retried a minute
                    // later with the same method and doPings.
                    scheduleRetry(method, doPings);
                }
            }

            private void storeSessionId(HttpResponse response) throws IOException, JSONException {
                // Only a POST reply carries a new id; PUT and DELETE keep the stored one.
                if (method == HttpMethod.POST) {
                    JSONObject json = response.getJson();
                    // getString throws JSONException when sessionId is absent, which skips
                    // schedulePing for this reply.
                    String sessionId = json.getString("sessionId");
                    storage.putString(Key.SESSION_ID, sessionId);
                }
            }

            private void schedulePing(HttpResponse response) throws IOException, JSONException {
                if (method != HttpMethod.DELETE) {
                    JSONObject json = response.getJson();
                    // The interval is in seconds, and a missing key gives -1 and no ping. Example:
                    // 30 posts pingTask after 30,000 ms, and 0 posts it with no delay.
                    int interval = json.optInt("pingInterval", -1);

                    if (interval >= 0) {
                        handler.postDelayed(pingTask, TimeUnit.SECONDS.toMillis(interval));
                    }
                }
            }

            private void scheduleRetry(final HttpMethod method, final boolean doPings) {
                // Each retry posts a new Runnable that calls sendSessionRequest, so it builds a
                // fresh task and rereads the session id.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendSessionRequest(method, doPings);
                    }
                }, RETRY_DELAY_MILLIS);
            }
        };
    }

    private void addUserInfo(JSONObject body) throws JSONException {
        JSONObject user = new JSONObject();

        int age = userProfile.getAge();
        String gender = userProfile.getGender();
        String keywords = userProfile.getKeywords();

        // Age is sent only when positive, and gender and keywords only when non-empty. The user
        // object is attached only if at least one of them was set.
        if (age > 0) {
            user.put("age", age);
        }

        if (!TextUtils.isEmpty(gender)) {
            user.put("gender", gender);
        }

        if (!TextUtils.isEmpty(keywords)) {
            user.put("keywords", keywords);
        }

        if (user.length() > 0) {
            body.put("user", user);
        }
    }

    /**
     * Posts ad event status to the server
     *
     * @param ad         ad item to post status from
     * @param statusCode type of status to post
     */
    public void reportAdStatus(final AdItem.Ad ad, final int statusCode) {
        executor.execute(ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = storage.getString(Key.APP_ID);
                    String advertisingId = storage.getString(Key.ADVERTISING_ID);
                    String userId = storage.getString(Key.USER_ID);

                    JSONObject body = new JSONObject();

                    body.put("identifierForAds", advertisingId);
                    body.put("sdkVersion", "3.0.0");
                    body.put("appVersion", storage.getString(Key.APP_VERSION));
                    body.put("thirdPartyUserId", userId);
                    body.put("aid", ad.getAdvertiserId());
                    body.put("cid", ad.getCampaignId());
                    body.put("statusCode", statusCode);

                    // The response is discarded and failures are only logged, so a status that is
                    // not delivered is not resent.
                    apiClient.postAdStatus(appId, body);
                } catch (JSONException e) {
                    Logger.warning("Error while posting ad info, invalid JSON");
                    if (ColorTvSdk.isDebugMode()) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    Logger.warning("Error while posting ad info because of server connection exception");
                    if (ColorTvSdk.isDebugMode()) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches complete VAST response, containing a full VAST chain (starting from first wrapper
     * until the last inline model) and the media file to be played.
     *
     * @param adItem   to consume the VAST response
     * @param callback to be notified to the result of the action
     */
    public void fetchVastAd(final AdItem adItem, final VastCallback callback) {
        // The ad's markup URL starts the chain, with an empty chain list and no fallbacks.
        String tagUrl = adItem.getAd().getMarkupUrl();
        loadVastChain(
                tagUrl,
                adItem,
                new LinkedList<String>(),
                new TreeMap<Integer, List<VastDocument>>(),
                callback);
    }

    /**
     * chain holds the serialized documents accepted so far, with the first wrapper at index 0.
     * fallbacks maps a chain index to the sibling documents that arrived alongside the wrapper at
     * that index. Every recursive call shares these same two objects.
     */
    private void loadVastChain(final String url,
                               final AdItem adItem,
                               final List<String> chain,
                               final TreeMap<Integer, List<VastDocument>> fallbacks,
                               final VastCallback callback) {
        // Requires Holder.get(Context) to have run; getInstance() returns null before
        // that.
        SdkGraph.Holder.getInstance().getAdService().requestUrl(url, new EventListener() {
            @Override
            public void onResponse(HttpResponse response) {
                super.onResponse(response);

                try {
                    // A parse error goes through handleFailure, so it falls back to stored
                    // siblings before reporting.
                    List<VastDocument> models = VastParser.parse(response.getBody());
                    processModels(models);
                } catch (ParserConfigurationException | SAXException | IOException e) {
                    Logger.warning("Error while parsing VAST configuration");
                    handleFailure(ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR,
                            "Couldn't parse the VAST configuration", e);
                }
            }

            // Walks the current list in order until a document can be followed or played, removing
            // each rejected document before trying the next.
            private void processModels(List<VastDocument> models) {
                // An empty parse result is treated like a used-up list: nextModels restores the
                // deepest stored fallback, if there is one.
                if (models.isEmpty()) {
                    Logger.warning("VAST model is empty. Trying to get fallback VAST.");
                    models = nextModels(models);
                }

                while (!models.isEmpty()) {
                    VastDocument model = models.get(0);
                    // Computed for every document, but media is read only for inline documents
                    // whose file list is non-empty, because the isEmpty check is evaluated first.
                    VastMedia media = MediaFileSelector.select(model.getMediaFiles());

                    // A wrapper is followed only if it names a tag URL; otherwise the loop moves
                    // on to the next document.
                    if (model.isWrapper()) {
                        if (!model.getAdTagUrl().isEmpty()) {
                            followWrapper(models, model);
                            return;
                        } else {
                            Logger.warning("VAST wrapper doesn't have VastAdTagUrl. Trying to get " +
                                    "fallback VAST.");
                        }
                    } else {
                        // isMediaAvailable makes a blocking GET to the chosen file, once per
                        // inline candidate tried.
                        if (!model.getMediaFiles().isEmpty() && isMediaAvailable(media.getUrl())) {
                            // End of the chain with a reachable media file.
                            acceptMedia(model);
                            return;
                        } else {
                            Logger.warning("Couldn't load ad media file. Trying to get fallback VAST.");
                        }
                    }

                    // Drops the failed head. When the list runs out, this restores the deepest
                    // fallback list and trims the chain to match.
                    models = nextModels(models);
                }

                if (models.isEmpty()) {
                    Logger.error("No more fallback VAST models. Loading VAST ad failed.");
                    // NO_ADS is reported once the current list and all stored fallbacks are spent.
                    callback.onAdFailed(ColorTvError.ErrorCode.NO_ADS, "No ads are present in the VAST " +
                            "tag");
                }
            }

            private void followWrapper(List<VastDocument> models, VastDocument model) {
                // The chain and fallbacks are updated before the next request, so a failure there
                // can roll back to this wrapper's siblings.
                addWrapper(models);
                loadVastChain(model.getAdTagUrl(), adItem, chain, fallbacks, callback);
            }

            private void addWrapper(List<VastDocument> models) {
                String wrapper = models.get(0).toString();
                chain.add(wrapper);
                // Example: for a reply of [W1, W2, I3] where W1 is followed, chain becomes [W1]
                // and fallbacks becomes {0: [W2, I3]}.
                stashFallbacks(models, chain.size() - 1);
            }

            private void stashFallbacks(List<VastDocument> models, final int indexInChain) {
                models.remove(0);
                // An empty sibling list is never stored, so every list popFallback returns is
                // non-empty.
                if (!models.isEmpty()) {
                    fallbacks.put(indexInChain, models);
                }
            }

            private void acceptMedia(VastDocument model) {
                chain.add(model.toString());
                // The ad receives the complete chain, wrappers first and this inline document
                // last.
                adItem.getAd().setVastResponses(chain);
                callback.onAdLoaded(adItem);
            }

            private List<VastDocument> nextModels(List<VastDocument> models) {
                if (!models.isEmpty()) {
                    models.remove(0);
                }

                if (models.isEmpty() && !fallbacks.isEmpty()) {
                    // lastKey is the deepest wrapper that still has siblings. Example: with chain
                    // [A, B] and fallbacks {0: [A2], 1: [B2]}, when B's target fails, trimChain(1)
                    // leaves [A] and B2 becomes the current list, taking B's place.
                    int began = fallbacks.lastKey();
                    trimChain(began);
                    models = popFallback();
                }
                return models;
            }

            private void trimChain(int start) {
                // Removes entries from start to the end; a start equal to the size removes
                // nothing.
                while (start < chain.size()) {
                    chain.remove(start);
                }
            }

            // Takes and removes the deepest entry, so each stored list is restored at most once.
            private List<VastDocument> popFallback() {
                int began = fallbacks.lastKey();
                List<VastDocument> models = fallbacks.get(began);
                fallbacks.remove(began);
                return models;
            }

            /**
             * Continues with the last stored fallback list. If there are no more fallback lists,
             * reports the failure to the callback.
             *
             * @param code      error code to be reported
             * @param message   error message to be reported
             * @param throwable error exception to be logged
             */
            private void handleFailure(ColorTvError.ErrorCode code, String message, @Nullable
            Exception throwable) {
                // Uses a fresh empty list so that no head is removed. The result is either the
                // deepest stored fallback or an empty list.
                List<VastDocument> models = nextModels(new ArrayList<VastDocument>());

                if (!models.isEmpty()) {
                    processModels(models);
                } else {
                    reportFailure(code, message, throwable);
                }
            }

            private void reportFailure(ColorTvError.ErrorCode code, String
                    message, @Nullable Exception throwable) {
                // The stack trace is printed only in debug mode and only when an exception was
                // passed; both failure callbacks below pass null.
                if (ColorTvSdk.isDebugMode() && throwable != null) {
                    throwable.printStackTrace();
                }

                callback.onAdFailed(code, message);
            }

            @Override
            public void onFailedResponse(HttpResponse response) {
                // A non-success reply falls back the same way as a parse error, reporting
                // INTERNAL_SERVER_ERROR if nothing is left.
                try {
                    handleFailure(ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR, "Response failed with " +
                            "code: " + response.getResponseCode(), null);
                } catch (IOException ignore) {
                }
            }

            @Override
            public void onRequestFailed(Exception e) {
                // A connection failure reports NETWORK_ERROR when no fallback remains; the
                // exception itself is not passed on.
                handleFailure(ColorTvError.ErrorCode.NETWORK_ERROR, "Request failed", null);
            }
        });
    }

    private boolean isMediaAvailable(String src) {
        boolean result = false;
        try {
            HttpURLConnection urlConnection = httpRequester.openConnection(src, HttpMethod
                    .GET);
            // Any 2xx status counts as available: 200 and 206 pass, while 199 and 300 fail. An
            // IOException leaves result false.
            result = urlConnection.getResponseCode() >= HttpURLConnection.HTTP_OK && urlConnection
                    .getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE;
            urlConnection.disconnect();
        } catch (IOException ignore) {
        }

        return result;
    }

    /**
     * Fetches content recommendations.
     *
     * @param zoneId    to pass to the server
     * @param contextId to pass to the server
     * @param listener  to check the response
     */
    public void fetchRecommendations(final String zoneId, final String contextId,
                                     final EventListener listener) {
        // The session id is captured at call time and the app id when the task runs. Response and
        // failure callbacks use the same threads as in fetchAd.
        final String sessionId = storage.getString(Key.SESSION_ID);
        executor.execute(ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = storage.getString(Key.APP_ID);
                    final HttpResponse response = apiClient.fetchRecommendations(appId, zoneId, contextId, sessionId);
                    executor.execute(ThreadType.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (SocketTimeoutException e) {
                    Logger.warning("Connection timeout, request has been cancelled.");
                    listener.onRequestFailed(e);
                } catch (IOException e) {
                    Logger.error("Error while fetching content recommendation because of server " +
                            "connection exception");
                    listener.onRequestFailed(e);
                    if (ColorTvSdk.isDebugMode()) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends a video tracking event to the server to tell analytics service that user is doing an
     * action on a specific video at a specific time.
     *
     * @param videoId   id of the video which the action is happening in
     * @param eventType what user is doing
     * @param position  time which the action is taking place
     */
    public void trackVideoEvent(final String videoId, final String eventType,
                                final int position) {
        // Captured at call time; an empty id is left out of the body.
        final String sessionId = storage.getString(Key.SESSION_ID);

        executor.execute(ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = storage.getString(Key.APP_ID);
                    JSONObject body = buildEventBody();
                    // The server response is ignored and failures are only logged, with no retry.
                    apiClient.trackVideoEvent(appId, videoId, body);
                } catch (JSONException e) {
                    Logger.error("Error while preparing body for video tracking request");
                    if (ColorTvSdk.isDebugMode()) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    Logger.error("Error while sending video tracking event because of server " +
                            "connection exception");
                    if (ColorTvSdk.isDebugMode()) {
                        e.printStackTrace();
                    }
                }
            }

            private JSONObject buildEventBody() throws JSONException {
                JSONObject body = new JSONObject();

                if (!TextUtils.isEmpty(sessionId)) {
                    body.put("sessionId", sessionId);
                }

                body.put("videoId", videoId);
                body.put("eventType", eventType);
                body.put("positionSeconds", position);

                return body;
            }
        });
    }

}
