/*
 * Robolectric tests run the SDK from end to end against a local AdServer. Before each test,
 * TestSdk.server() empties the server's zones, files and request log, and clears the SDK's static
 * graph, controller and crash handlers so that the next ColorTvSdk.init starts fresh. Each test
 * sets server fields such as pingInterval, sessionFailures or refuseCrashes before init to steer
 * the answers. It then waits with await on SDK storage or on recorded requests, which sent() reads
 * by a "METHOD path" prefix. Pings and retries are queued on the Robolectric main looper and only
 * run when TestSdk.runScheduledAfter advances it.
 */
package com.valvozo.android;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bravimex.webapp.core.TestApp;
import com.valvozo.android.storage.CrashStorage;
import com.valvozo.android.storage.SdkStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ads.display.AdClickHandler;
import ads.display.AdItem;
import ads.display.CrashReporter;
import ads.display.ErrorItem;
import ads.display.ImageLoader;
import ads.display.RecommendationItem;
import ads.display.ResponseItem;
import ads.display.VastCallback;
import ads.display.VastParser;
import ads.display.VastWrapper;
import adserver.AdServer;

import static com.bravimex.webapp.core.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * Every URL in the ad JSON and VAST below starts with HOST, so the SDK's fetches reach the
     * AdServer, which serves files by path.
     */
    private static final String HOST = TestSdk.HOST;
    private AdServer server;

    /**
     * The first test also calls this mid-test to start a second SDK over the same app, whose
     * SdkStorage survives the reset.
     */
    @Before
    public void startTheAdServerAndForgetTheLastSdk() throws Exception {
        server = TestSdk.server();
    }

    /**
     * Each recorded request is "METHOD path body", so a prefix ending in part of a path also
     * matches longer paths beneath it.
     */
    private static List<String> sent(String start) {
        return TestSdk.sent(start);
    }

    @Test
    public void startRegistersOnceAndRunsTheSession() throws Exception {
        // Each session answer carries this interval, so the SDK queues its next ping 30 seconds
        // later on the main looper.
        server.pingInterval = 30;
        // The referrer is stored before init, so init has one to post alongside the installation.
        new SdkStorage(RuntimeEnvironment.getApplication()).putString(SdkStorage.Key.REFERRER, "utm_source=tv");
        ColorTvSdk.init(RuntimeEnvironment.getApplication(), "app-1");
        final SdkStorage storage = SdkGraph.Holder.getInstance().getStorage();
        // The session, the installation and the referrer each go on their own network thread
        await(() -> storage.getString(SdkStorage.Key.SESSION_ID) != null
                && storage.getFlag(SdkStorage.Flag.REGISTERED_INSTALLATION) && storage.getFlag(SdkStorage.Flag.REGISTERED_REFERRER));
        // The installation must be registered exactly once, even though session, installation and
        // referrer go out on separate threads.
        assertEquals(1, sent("POST /v3/apps/app-1/devices/").stream().filter(r -> r.contains("/installation")).count());
        assertTrue(sent("POST /v3/apps/app-1/devices/").stream().anyMatch(r -> r.contains("/referrer {\"referrer\":\"utm_source=tv\"}")));
        String session = storage.getString(SdkStorage.Key.SESSION_ID);

        // Advancing the looper by the 30-second interval runs the ping, a PUT carrying the session
        // id that the POST answer handed out.
        TestSdk.runScheduledAfter(30);
        await(() -> !sent("PUT /v3/apps/app-1/sessions").isEmpty());
        assertTrue(sent("PUT /v3/apps/app-1/sessions").get(0).contains("\"sessionId\":\"" + session + "\""));
        ColorTvSdk.onPause();
        await(() -> !sent("DELETE /v3/apps/app-1/sessions").isEmpty());

        // The request log and the SDK statics are cleared but the stored REGISTERED flags remain,
        // so the second init opens a session and posts nothing under devices.
        startTheAdServerAndForgetTheLastSdk();
        ColorTvSdk.init(RuntimeEnvironment.getApplication(), "app-1");
        await(() -> !sent("POST /v3/apps/app-1/sessions").isEmpty());
        assertTrue(sent("POST /v3/apps/app-1/devices/").isEmpty());
    }

    @Test
    public void aFailedSessionRequestIsRetriedAMinuteLater() throws Exception {
        // Only the first session POST gets a 500; the SDK's retry sits 60 seconds out on the main
        // looper until the looper is advanced.
        server.sessionFailures = 1;
        ColorTvSdk.init(RuntimeEnvironment.getApplication(), "app-1");
        await(() -> sent("POST /v3/apps/app-1/sessions").size() == 1);
        TestSdk.runScheduledAfter(60);
        final SdkStorage storage = SdkGraph.Holder.getInstance().getStorage();
        await(() -> storage.getString(SdkStorage.Key.SESSION_ID) != null);
        // Two POSTs in total: the failed one and the retry that produced the session id.
        assertEquals(2, sent("POST /v3/apps/app-1/sessions").size());

        // A failed update's retry is dropped when the session ends: nothing is left to send
        server.sessionFailures = 1;
        ColorTvSdk.onResume();
        // A queued retry shows as a due time above 0; nextScheduled returns 0 once the main looper
        // has nothing pending.
        await(() -> TestSdk.nextScheduled() > 0);
        ColorTvSdk.onPause();
        await(() -> TestSdk.nextScheduled() == 0);
        assertEquals(0, TestSdk.nextScheduled());
    }

    /**
     * The webm file is listed but never put on the server; the tests expect the mp4 to be the
     * media that is picked.
     */
    private static final String INLINE = "<VAST version=\"3.0\"><Ad id=\"i\"><InLine><Impression>" + HOST + "/t/imp</Impression>"
            + "<Creatives><Creative><Linear><MediaFiles><MediaFile type=\"video/webm\" bitrate=\"900\">" + HOST + "/media/ad.webm</MediaFile>"
            + "<MediaFile type=\"video/mp4\" bitrate=\"500\">" + HOST + "/media/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>"
            + "</InLine></Ad></VAST>";

    /**
     * Only an Ad element with no VAST root, so it can share one VAST document with other Ad
     * elements.
     */
    private static String wrapper(String tag) {
        return "<Ad id=\"w\"><Wrapper><VASTAdTagURI>" + HOST + tag + "</VASTAdTagURI></Wrapper></Ad>";
    }

    /**
     * One content ad for zone-1 whose markupUrl names the VAST document the SDK fetches first.
     */
    private static String video(String markup) {
        return "{\"type\":\"video\",\"placement\":\"zone-1\",\"ads\":[{\"id\":\"ad-1\",\"aid\":\"adv-1\",\"cid\":\"camp-1\","
                + "\"type\":\"content\",\"clickUrl\":\"" + HOST + "/click\",\"markupUrl\":\"" + HOST + markup + "\"}]}";
    }

    /**
     * Records whichever callback arrives; load blocks through await until one of the two fields is
     * set.
     */
    private static class Result implements VastCallback {
        AdItem loaded;
        ColorTvError.ErrorCode failed;
        String message;

        @Override
        public void onAdLoaded(AdItem adItem) {
            loaded = adItem;
        }

        @Override
        public void onAdFailed(ColorTvError.ErrorCode code, String message) {
            failed = code;
            this.message = message;
        }

        Result load(String zone) throws Exception {
            ColorTvSdk.loadAd(RuntimeEnvironment.getApplication(), zone, this);
            await(() -> loaded != null || failed != null);
            return this;
        }
    }

    @Test
    public void videoAdFollowsItsVastWrapperToTheMediaAndIsKeptForItsPlacement() throws Exception {
        server.zones.put("zone-1", video("/vast/wrapper.xml"));
        // The wrapper points at inline.xml, so loading takes two fetches before it reaches the
        // media.
        server.files.put("/vast/wrapper.xml", ("<VAST version=\"3.0\">" + wrapper("/vast/inline.xml") + "</VAST>").getBytes());
        server.files.put("/vast/inline.xml", INLINE.getBytes());
        server.files.put("/media/ad.mp4", new byte[]{0, 0, 0, 24});
        ColorTvSdk.init(RuntimeEnvironment.getApplication(), "app-1");
        Result result = new Result().load("zone-1");
        assertNull(result.message, result.failed);
        // The responses are kept in fetch order: the wrapper, which mentions inline.xml, then the
        // inline document, which holds the mp4 URL.
        List<String> chain = result.loaded.getAd().getVastResponses();
        assertEquals(2, chain.size());
        assertTrue(chain.get(0).contains("/vast/inline.xml"));
        assertTrue(chain.get(1).contains("/media/ad.mp4"));
        // The storage delegate keeps the loaded item under its placement, with the same chain of
        // responses.
        AdItem kept = SdkGraph.Holder.getInstance().getStorageDelegate().loadAdItem("zone-1");
        assertEquals(chain, kept.getAd().getVastResponses());
        // Parsing the last document and wrapping its first ad resolves the media to the mp4.
        assertEquals(HOST + "/media/ad.mp4", new VastWrapper(VastParser.parse(chain.get(1)).get(0)).getMedia().getUrl());
    }

    @Test
    public void aBrokenWrapperFallsBackToItsSiblingAndNoMediaMeansNoAds() throws Exception {
        server.zones.put("zone-1", video("/vast/wrapper.xml"));
        // The document holds two ads: a wrapper whose target is missing, so the server answers
        // 404, and the inline ad cut out of INLINE between "<Ad " and "</VAST>".
        server.files.put("/vast/wrapper.xml", ("<VAST version=\"3.0\">" + wrapper("/vast/missing.xml")
                + INLINE.substring(INLINE.indexOf("<Ad "), INLINE.indexOf("</VAST>")) + "</VAST>").getBytes());
        server.files.put("/media/ad.mp4", new byte[]{0, 0, 0, 24});
        ColorTvSdk.init(RuntimeEnvironment.getApplication(), "app-1");
        Result result = new Result().load("zone-1");
        // The broken wrapper adds nothing, so the chain is just the one document holding the
        // sibling inline ad.
        assertEquals(1, result.loaded.getAd().getVastResponses().size());
        assertTrue(result.loaded.getAd().getVastResponses().get(0).contains("<InLine>"));

        // Without the mp4 no listed media can be fetched, so the same zone now fails with NO_ADS.
        server.files.remove("/media/ad.mp4");
        result = new Result().load("zone-1");
        assertEquals(ColorTvError.ErrorCode.NO_ADS, result.failed);
    }

    @Test
    public void responsesParseByTypeAndFiltersDropInstalledAppsAndCardsWithoutClicks() throws Exception {
        // Types and formats are English words whatever the device's language, such as Turkish with its dotless i
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            RecommendationItem cards = (RecommendationItem) ResponseItem.fromJson(new JSONObject(
                    "{\"type\":\"recommendation\",\"format\":\"simple\",\"recommendations\":[{\"type\":\"recommendation\",\"videoId\":5}]}"));
            assertTrue(cards.getItems().get(0) instanceof RecommendationItem.RecommendedVideo);
            assertEquals(RecommendationItem.RecommendationFormat.SIMPLE, cards.getFormat());
        } finally {
            // The Turkish locale is restored in finally, so later parsing never runs under it even
            // if an assertion fails.
            Locale.setDefault(Locale.US);
        }
        // An unknown type yields an ErrorItem rather than an exception.
        assertTrue(ResponseItem.fromJson(new JSONObject("{\"type\":\"surprise\"}")) instanceof ErrorItem);

        ColorTvSdk.init(RuntimeEnvironment.getApplication(), "app-1");
        // An error response reaches onAdFailed with the server's errorMessage as the message.
        server.zones.put("none", "{\"type\":\"error\",\"errorCode\":7,\"errorMessage\":\"Nothing today\"}");
        assertEquals("Nothing today", new Result().load("none").message);

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        // Ad 1 names this installed package and is dropped. Ad 2 has neither clickUrl nor
        // clickFallback and is dropped. Ad 3 stays because a clickFallback is enough.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        server.zones.put("apps", "{\"type\":\"interstitial\",\"ads\":["
                + "{\"id\":\"1\",\"aid\":\"a1\",\"cid\":\"c1\",\"type\":\"appstore\",\"bundle\":\"com.example.game\",\"clickUrl\":\"" + HOST + "/c1\"},"
                + "{\"id\":\"2\",\"aid\":\"a2\",\"cid\":\"c2\",\"type\":\"appstore\",\"bundle\":\"com.example.other\"},"
                + "{\"id\":\"3\",\"aid\":\"a3\",\"cid\":\"c3\",\"type\":\"appstore\",\"bundle\":\"com.example.new\",\"clickFallback\":\"" + HOST + "/c3\"}]}");
        Result result = new Result().load("apps");
        assertEquals(1, result.loaded.getItems().size());
        assertEquals("com.example.new", ((AdItem.Ad) result.loaded.getItems().get(0)).getBundleId());
        await(() -> !sent("POST /v3/apps/app-1/adstatus").isEmpty());
        // A limit of 3 splits off only the method and path, so spaces inside the JSON body stay
        // intact.
        JSONObject status = new JSONObject(sent("POST /v3/apps/app-1/adstatus").get(0).split(" ", 3)[2]);
        // Dropping the installed app's ad reports status 4 for its advertiser, a1.
        assertEquals(4, status.getInt("statusCode"));
        assertEquals("a1", status.getString("aid"));
    }

    @Test
    public void clicksOnEachKindOfCardTakeTheirPath() throws Exception {
        ColorTvSdk.init(RuntimeEnvironment.getApplication(), "app-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> clicked = new ArrayList<>();
        // A recommended video goes to this listener, then its URL is opened and the activity
        // finishes.
        SdkCallbacks.setRecommendedVideoListener(clicked::add);
        RecommendationItem.RecommendedVideo video = new RecommendationItem.RecommendedVideo(
                new JSONObject("{\"type\":\"recommendation\",\"videoId\":5,\"url\":\"tvapp://watch/5\"}"));
        AdClickHandler.handleClick(activity, null, video, null);
        assertEquals(video, clicked.get(0));
        assertEquals("tvapp://watch/5", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        AdItem.Ad store = new AdItem.Ad(new JSONObject("{\"id\":\"1\",\"type\":\"appstore\",\"bundle\":\"com.example.new\",\"clickTracker\":\"" + HOST + "/track\"}"));
        AdClickHandler.handleClick(activity, null, store, null);
        // An appstore card opens the market page for its bundle, and its clickTracker is fetched
        // with a GET.
        assertEquals("market://details?id=com.example.new", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        await(() -> !sent("GET /track").isEmpty());

        AdItem.Ad other = new AdItem.Ad(new JSONObject("{\"id\":\"2\",\"type\":\"video\"}"));
        // Any other kind is handed to the callback passed last, which here records it.
        AdClickHandler.handleClick(activity, null, other, (v, ad) -> clicked.add(ad));
        assertEquals(other, clicked.get(1));
    }

    @Test
    public void crashesAreSavedSentAndKeptWhileTheServerRefusesThem() throws Exception {
        server.refuseCrashes = true;
        ColorTvSdk.init(RuntimeEnvironment.getApplication(), "app-1");
        final CrashStorage crashes = new CrashStorage(RuntimeEnvironment.getApplication());
        // The handler before the SDK's may end the process at once, so the report is stored before it runs
        Field previous = CrashReporter.class.getDeclaredField("previousHandler");
        previous.setAccessible(true);
        Object appHandler = previous.get(null);
        final int[] storedBeforeHandingOn = new int[1];
        previous.set(null, (Thread.UncaughtExceptionHandler) (thread, e) -> storedBeforeHandingOn[0] = crashes.getCrashes().length());
        // The process default handler is expected to be the SDK's after init, so this throws the
        // exception through its whole chain.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // Putting the earlier handler back leaves the SDK's chain as init set it up.
        previous.set(null, appHandler);
        assertEquals(1, storedBeforeHandingOn[0]);
        await(() -> !sent("POST /v3/apps/app-1/crashes").isEmpty());
        // Gives the refused send time to finish, so the next check sees the report still kept
        // after the 503, not before the send.
        Thread.sleep(200);
        assertEquals(1, crashes.getCrashes().length());
        assertTrue(crashes.getCrashes().getJSONObject(0).getString("stackTrace").contains("boom"));

        server.refuseCrashes = false;
        // A controller registered with the graph gives the test direct access to its
        // requestManager.
        SdkController controller = TestSdk.controller();
        controller.requestManager.sendCrashReports();
        // With the server accepting again, a successful send empties crash storage.
        await(() -> crashes.getCrashes().length() == 0);
        assertTrue(server.crashes.get(0).contains("boom"));

        controller.requestManager.trackVideoEvent("video-9", "pause", 42);
        await(() -> !sent("POST /v3/apps/app-1/videos/video-9/events").isEmpty());
        // The event goes to a per-video path, and its position is sent as positionSeconds.
        assertTrue(sent("POST /v3/apps/app-1/videos/video-9/events").get(0).contains("\"positionSeconds\":42"));
    }

    @Test
    public void imagesAreLoadedCachedAndScaledAndAMissingOneFails() throws Exception {
        // TestApp.png(40, 20) supplies a 40 by 20 PNG.
        server.files.put("/img/cat.png", TestApp.png(40, 20));
        ColorTvSdk.init(RuntimeEnvironment.getApplication(), "app-1");
        ImageLoader images = SdkGraph.Holder.getInstance().getImageLoader();
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        final List<String> outcome = new ArrayList<>();
        ImageLoader.ImageLoadListener listener = new ImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess() {
                outcome.add("ok");
            }

            @Override
            public void onError() {
                outcome.add("error");
            }
        };
        images.loadImage(HOST + "/img/cat.png", view, listener);
        await(() -> outcome.size() == 1);
        assertEquals("ok", outcome.get(0));
        // The image cache is keyed by the full URL.
        assertTrue(SdkGraph.Holder.getInstance().getImageCache().contains(HOST + "/img/cat.png"));

        // The server matches files by path and ignores the query, so the same 40 by 20 image
        // arrives under a new URL and is scaled to a width of 10.
        images.loadScaledImage(HOST + "/img/cat.png?big", view, listener, 10);
        await(() -> outcome.size() == 2);
        assertEquals(10, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // The missing file gets a 404, which reaches the listener as onError.
        images.loadImage(HOST + "/img/none.png", view, listener);
        await(() -> outcome.size() == 3);
        assertEquals("error", outcome.get(2));
    }
}
