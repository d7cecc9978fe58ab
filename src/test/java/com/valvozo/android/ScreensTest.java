/*
 * Robolectric tests that drive the ad SDK's screens from loading to display against the local ad
 * server from TestSdk. Each test puts a zone's JSON, VAST files, media and pictures into the
 * server's maps, has the SDK load the ad for a plain host Activity, and lets showAd record an
 * AdActivity intent, which the test then builds as a real activity. Work off the main thread posts
 * its results to the main looper, so tests poll with TestApp.await and advance the looper's clock
 * to run posted timers. Requests the SDK made are checked through TestSdk.sent, which matches them
 * by request-line prefix.
 */
package com.valvozo.android;

import android.Manifest;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravimex.webapp.core.TestApp;
import com.bravimex.webapp.core.WebAppActivity;
import com.bravimex.webapp.core.WebAppInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ads.display.AdItem;
import ads.display.NativeEngagementFragment;
import ads.display.ProductItemViewHolder;
import ads.display.RecommendationItem;
import ads.display.ResponseItem;
import ads.display.VastCallback;
import ads.display.VideoItemViewHolder;
import ads.display.VideoPlacementFragment;
import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String HOST = TestSdk.HOST;
    /**
     * VAST tracking event names; vast writes each one into every ad it builds, and the first test
     * expects exactly one hit per event per ad id.
     */
    private static final String[] EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "close"};
    private AdServer server;

    /**
     * Fetches the server before each test, and the test then adds the zones and files it needs.
     */
    @Before
    public void startTheAdServer() throws Exception {
        server = TestSdk.server();
    }

    /**
     * Builds a VAST 3.0 ad whose body starts with the ad element's bare opening tag;
     * split(">")[0].substring(1) takes its name, e.g. "<Wrapper><VASTAdTagURI>x" gives "Wrapper",
     * and the text after the first '>' goes after the tracking events. A tag with attributes would
     * also put them in the closing tag, so the first tag must be bare. Tracking URLs look like
     * HOST/t/start-w and the impression like HOST/t/imp-w.
     */
    private static String vast(String id, String body) {
        StringBuilder tracking = new StringBuilder();
        for (String event : EVENTS)
            tracking.append("<Tracking event=\"").append(event).append("\">").append(HOST).append("/t/").append(event).append("-").append(id).append("</Tracking>");
        return "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><" + body.split(">")[0].substring(1) + "><Impression>" + HOST + "/t/imp-" + id + "</Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents>" + tracking + "</TrackingEvents>" + body.substring(body.indexOf('>') + 1)
                + "</Linear></Creative></Creatives></" + body.split(">")[0].substring(1) + "></Ad></VAST>";
    }

    /** Gives the ad server a video ad with a VAST wrapper, its inline ad, media and tracking. */
    private void serveVideoAd(String zone) {
        // One video ad, skippable after 5 seconds, whose markupUrl is the wrapper, so loading it
        // has to follow wrapper to inline.
        server.zones.put(zone, "{\"type\":\"video\",\"secondsToSkip\":5,\"ads\":[{\"id\":\"ad-1\",\"aid\":\"adv-1\",\"cid\":\"camp-1\","
                + "\"type\":\"content\",\"clickUrl\":\"" + HOST + "/click\",\"markupUrl\":\"" + HOST + "/vast/w.xml\","
                + "\"actionButton\":{\"text\":\"Install\"}}]}");
        // The wrapper's ad tag URI points to the inline file, making a two-step VAST chain with
        // tracking in both.
        server.files.put("/vast/w.xml", vast("w", "<Wrapper><VASTAdTagURI>" + HOST + "/vast/i.xml</VASTAdTagURI>").getBytes());
        server.files.put("/vast/i.xml", vast("i", "<InLine><MediaFiles><MediaFile type=\"video/mp4\">" + HOST + "/media/ad.mp4</MediaFile></MediaFiles>").getBytes());
        // The bytes are never played, because the shadow VideoView only records the URI it is
        // given; they only have to download and cache.
        server.files.put("/media/ad.mp4", new byte[]{0, 0, 0, 24});
        // Serves an empty body for every tracking URL, 6 events times 2 ads, so each hit gets an
        // answer.
        for (String event : EVENTS)
            for (String id : new String[]{"w", "i"})
                server.files.put("/t/" + event + "-" + id, new byte[0]);
    }

    /** Starts the SDK in an app and loads the placement's ad, as the app does. */
    private static Activity loadAd(String zone) throws Exception {
        // A bare Activity plays the host app; "app-1" is the app id that later shows up in the
        // adstatus path.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        ColorTvSdk.init(app, "app-1");
        // A one-element array lets the anonymous callback hand the ad back to this method.
        final AdItem[] loaded = new AdItem[1];
        ColorTvSdk.loadAd(app, zone, new VastCallback() {
            @Override
            public void onAdLoaded(AdItem adItem) {
                loaded[0] = adItem;
            }

            @Override
            public void onAdFailed(ColorTvError.ErrorCode code, String message) {
            }
        });
        // await gives up after 200 polls of 25 ms, about 5 seconds, without failing, so the
        // assertNotNull below is what fails on a timeout.
        TestApp.await(() -> loaded[0] != null);
        assertNotNull(loaded[0]);
        return app;
    }

    /** Loads the placement's ad as the app does, and starts the SDK's screen for it. */
    private ActivityController<AdActivity> showVideoAd() throws Exception {
        serveVideoAd("zone-1");
        Activity app = loadAd("zone-1");
        ColorTvSdk.showAd(app, "zone-1");
        // Under Robolectric showAd only records the intent; building AdActivity from it passes the
        // same extras the real start would.
        Intent screen = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), screen.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, screen).setup();
    }

    @Test
    public void videoPlacementPlaysTheMediaAndTracksEachEventOnceForEveryWrapper() throws Exception {
        ActivityController<AdActivity> shown = showVideoAd();
        Activity screen = shown.get();
        VideoView video = screen.findViewById(R.id.vVideo);
        final ShadowVideoView player = Shadows.shadowOf(video);
        // The URI is set only after the media is cached in the background, so this waits for it.
        TestApp.await(() -> player.getVideoURIString() != null);
        File cached = SdkGraph.Holder.getInstance().getLongVideoCache().getCachedFile(HOST + "/media/ad.mp4");
        // A cached file is played from local storage, not from the remote URL.
        assertEquals(Uri.fromFile(cached).toString(), player.getVideoURIString());

        // With a 10000 ms duration the seeks below are 10%, 30%, 80% and 100%, passing first
        // quartile at 3000 and both midpoint and third quartile at 8000.
        player.setDuration(10000);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vActionButton).getVisibility());
        video.seekTo(1000);
        // The assertions below still expect start once, so coming back must not send it again.
        shown.pause().resume(); // the user leaves and comes back
        video.seekTo(3000);
        // Advances the main looper's clock so posted progress checks see each new position before
        // the next seek.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        video.seekTo(8000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        player.getOnCompletionListener().onCompletion(new MediaPlayer());
        video.seekTo(10000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The flicker mask is expected to cover the video once playback has completed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoFlickerMask).getVisibility());
        // Leaving the screen is followed by the wait for the adstatus post below.
        shown.pause().stop();

        // Each event and impression goes to both wrappers, each on its own network thread
        TestApp.await(() -> TestSdk.sent("GET /t/").size() >= 2 * EVENTS.length + 2 && !TestSdk.sent("POST /v3/apps/app-1/adstatus").isEmpty());
        for (String event : EVENTS)
            for (String id : new String[]{"w", "i"})
                assertEquals(event + "-" + id, 1, TestSdk.sent("GET /t/" + event + "-" + id + " ").size());
        assertEquals(1, TestSdk.sent("GET /t/imp-i").size());
        assertEquals(1, TestSdk.sent("POST /v3/apps/app-1/adstatus").size());
        // The adstatus body must carry statusCode 1.
        assertTrue(TestSdk.sent("POST /v3/apps/app-1/adstatus").get(0).contains("\"statusCode\":1"));
    }

    @Test
    public void withoutACachedFileTheVideoStreamsAndAStreamErrorDownloadsItFirst() throws Exception {
        ActivityController<AdActivity> shown = showVideoAd();
        VideoView video = shown.get().findViewById(R.id.vVideo);
        final ShadowVideoView player = Shadows.shadowOf(video);
        TestApp.await(() -> player.getVideoURIString() != null);
        // Deleting the cached file and rebuilding the screen from the same intent makes the second
        // screen start with no cache.
        SdkGraph.Holder.getInstance().getLongVideoCache().getCachedFile(HOST + "/media/ad.mp4").delete();
        shown.pause().stop().destroy();

        shown = Robolectric.buildActivity(AdActivity.class, shown.getIntent()).setup();
        final ShadowVideoView streaming = Shadows.shadowOf((VideoView) shown.get().findViewById(R.id.vVideo));
        TestApp.await(() -> streaming.getVideoURIString() != null);
        // With no cached file the remote URL itself is handed to the player.
        assertEquals(HOST + "/media/ad.mp4", streaming.getVideoURIString());
        streaming.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The download is network work, so it runs on the network thread and not in the error callback
        assertEquals(HOST + "/media/ad.mp4", streaming.getVideoURIString());
        // Once downloaded, the player is switched to the temporary file.
        TestApp.await(() -> streaming.getVideoURIString().endsWith("/ColorTVTempVideoFile"));
        assertTrue(streaming.getVideoURIString().endsWith("/ColorTVTempVideoFile"));

        // Media in a scheme that VideoUtils can't stream, and not cached, goes to the end card, on the main thread
        serveVideoAd("zone-3");
        server.files.put("/vast/i.xml", new String(server.files.get("/vast/i.xml")).replace(HOST + "/media", "HTTPS://ads.valvozo.example/media").getBytes());
        Activity app = loadAd("zone-3");
        SdkGraph.Holder.getInstance().getLongVideoCache().getCachedFile("HTTPS://ads.valvozo.example/media/ad.mp4").delete();
        // Stays null until the end card callback runs, which is what await waits for.
        final Boolean[] onMain = new Boolean[1];
        VideoPlacementFragment placement = VideoPlacementFragment.newInstance("zone-3");
        placement.setListener(new VideoPlacementFragment.VideoListener() {
            @Override
            public void onEndCardShown() {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onReset() {
            }

            @Override
            public void onVideoClicked() {
            }
        });
        // Adding the fragment to the host's content view starts the placement without AdActivity.
        app.getFragmentManager().beginTransaction().add(android.R.id.content, placement).commit();
        TestApp.await(() -> onMain[0] != null);
        assertTrue(onMain[0]);
    }

    @Test
    public void engagementAdShowsItsPictureAndButtonAndClosesAfterItsCountdown() throws Exception {
        // A 64 by 36 picture, so the width checked below proves the server's picture is the one
        // shown.
        server.files.put("/img/poster.png", TestApp.png(64, 36));
        server.zones.put("zone-2", "{\"type\":\"engagement\",\"secondsToSkip\":2,\"ads\":[{\"id\":\"ad-2\",\"type\":\"content\","
                + "\"clickUrl\":\"" + HOST + "/click\",\"backgroundUrl\":\"" + HOST + "/img/poster.png\",\"actionButton\":{\"text\":\"Play now\"}}]}");
        Activity app = loadAd("zone-2");
        ColorTvSdk.showAd(app, "zone-2");
        final AdActivity screen = Robolectric.buildActivity(AdActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        final ImageView picture = screen.findViewById(R.id.ivFullscreen);
        TestApp.await(() -> picture.getDrawable() != null);
        // Kept to compare by identity after the background round trip.
        final Bitmap sharp = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(64, sharp.getWidth());
        NativeEngagementFragment engagement = (NativeEngagementFragment)
                screen.getFragmentManager().findFragmentById(android.R.id.content);
        // Going to the background swaps in a different bitmap, and coming back restores the very
        // same object, not a copy.
        engagement.onEnterBackground();
        TestApp.await(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != sharp);
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap() != sharp);
        engagement.onExitBackground();
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap() == sharp);
        TextView button = screen.findViewById(R.id.layoutActionButton);
        assertEquals("Play now", button.getText().toString());
        button.performClick();
        // The click opens the ad's clickUrl as the data of a started intent.
        assertEquals(HOST + "/click", Shadows.shadowOf(screen).getNextStartedActivity().getDataString());

        View close = screen.findViewById(R.id.layoutCloseTimer);
        // 2100 ms passes the 2 second countdown, after which the close control finishes the
        // screen.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        close.performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * durationInMinutes 65 is shown as "1h 5m" (65 / 60 = 1 hour, 65 % 60 = 5 minutes); views 1234
     * is shown as is.
     */
    private static final String VIDEO = "{\"type\":\"recommendation\",\"videoId\":7,\"title\":\"Kitten Jazz\",\"description\":\"Live\","
            + "\"durationInMinutes\":65,\"views\":1234,\"favoriteUrl\":\"" + HOST + "/fav/7\",\"previewUrl\":\"" + HOST + "/media/preview.mp4\","
            + "\"thumbnailUrl\":\"" + HOST + "/img/thumb.png\",\"logoUrl\":\"" + HOST + "/img/logo.png\"}";

    @Test
    public void productCardBindsTheVideoWithServerColoursAnimatesFocusAndAutoPlays() throws Exception {
        ColorTvSdk.init(RuntimeEnvironment.getApplication(), "app-1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View card = LayoutInflater.from(host).inflate(R.layout.color_tv_item_product, null);
        ProductItemViewHolder holder = new ProductItemViewHolder(card);
        // The first bind carries the server's favourite button text colour, r 0, g 0, b 255, which
        // equals Color.BLUE; binding the video after it must keep that colour.
        holder.bind(ResponseItem.fromJson(new JSONObject("{\"type\":\"recommendation\",\"favoriteButton\":{"
                + "\"textColor\":{\"normal\":{\"r\":0,\"g\":0,\"b\":255}}}}")));
        holder.bind(new RecommendationItem.RecommendedVideo(new JSONObject(VIDEO)));
        assertEquals("Kitten Jazz", ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("1h 5m", ((TextView) card.findViewById(R.id.tvDuration)).getText().toString());
        assertEquals("1234", ((TextView) card.findViewById(R.id.tvViewsCount)).getText().toString());
        assertEquals(Color.BLUE, ((TextView) card.findViewById(R.id.tvFavouriteLabel)).getCurrentTextColor());
        assertEquals(View.VISIBLE, card.findViewById(R.id.llFavouriteContainer).getVisibility());

        TextView watchNow = card.findViewById(R.id.tvWatchNowLabel);
        // Each colour animation is given one second of looper time to reach its end colour.
        holder.animateFocused();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(host.getResources().getColor(R.color.color_tv_btn_red), watchNow.getCurrentTextColor());
        holder.animateUnfocused();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Color.WHITE, watchNow.getCurrentTextColor());

        final int[] clicks = new int[1];
        card.setOnClickListener(v -> clicks[0]++);
        // After 1000 ms of autoplay the test expects the card to be clicked once, checked at 1100
        // ms.
        holder.prepare(1000);
        holder.start();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void videoCardPlaysItsPreviewOnlyFromACachedFile() throws Exception {
        server.files.put("/media/preview.mp4", new byte[]{0, 0, 0, 24});
        ColorTvSdk.init(RuntimeEnvironment.getApplication(), "app-1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs the same card twice, first with no cached preview and then with one, to show that
        // only a cached file replaces the thumbnail.
        for (boolean cached : new boolean[]{false, true}) {
            if (cached)
                SdkGraph.Holder.getInstance().getShortVideoCache().cache(HOST + "/media/preview.mp4");
            View card = LayoutInflater.from(host).inflate(R.layout.color_tv_item_video, null);
            host.setContentView(card);
            VideoItemViewHolder holder = new VideoItemViewHolder(card);
            holder.bind(new RecommendationItem.RecommendedVideo(new JSONObject(VIDEO)));
            assertEquals("1h 5m", ((TextView) card.findViewById(R.id.tvDuration)).getText().toString());
            card.requestFocus();
            holder.showFocusedState();
            holder.scheduleFocusedPlayback();
            // 400 ms lets the scheduled focused playback run.
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            // Only a cached preview hides the thumbnail to play; the title hides when focused
            // either way.
            assertEquals(cached ? View.GONE : View.VISIBLE, card.findViewById(R.id.ivVideoThumbnail).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.tvTitle).getVisibility());
        }
    }

    @Test
    public void recycledCardsShowTheirNewItemOnly() throws Exception {
        server.files.put("/media/preview.mp4", new byte[]{0, 0, 0, 24});
        ColorTvSdk.init(RuntimeEnvironment.getApplication(), "app-1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File preview = SdkGraph.Holder.getInstance().getShortVideoCache().cache(HOST + "/media/preview.mp4");
        // Registers a frame at time 1 for the cached file, so reading the first frame in the
        // background returns a bitmap.
        ShadowMediaMetadataRetriever.addFrame(host, Uri.fromFile(preview), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        View card = LayoutInflater.from(host).inflate(R.layout.color_tv_item_video, null);
        host.setContentView(card);
        VideoItemViewHolder holder = new VideoItemViewHolder(card);
        // A playable video with no thumbnail and no duration: its first frame is taken in the background
        holder.bind(new RecommendationItem.RecommendedVideo(new JSONObject("{\"type\":\"recommendation\",\"videoId\":7,"
                + "\"title\":\"Kitten Jazz\",\"previewUrl\":\"" + HOST + "/media/preview.mp4\"}")));
        // With no duration in the item the duration row is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.llDuration).getVisibility());
        // reset then a new bind copies a recycled card taking a different item while the first
        // item's frame is still being read.
        holder.reset();
        holder.bind(new RecommendationItem.RecommendedVideo(new JSONObject("{\"type\":\"recommendation\",\"videoId\":8,"
                + "\"title\":\"Purr\",\"durationInMinutes\":65}")));
        // Gives the background frame read time to finish and post its result before the check.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        ImageView thumbnail = card.findViewById(R.id.ivVideoThumbnail);
        // A late frame for the earlier item must not land on the card now showing another item.
        assertTrue(thumbnail.getDrawable() instanceof ColorDrawable); // not the first video's frame
        assertEquals(View.VISIBLE, card.findViewById(R.id.llDuration).getVisibility());
        card.requestFocus();
        holder.scheduleFocusedPlayback();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // The second item has no previewUrl, so focus leaves the thumbnail in place.
        assertEquals(View.VISIBLE, thumbnail.getVisibility()); // no video to play
        holder.reset();

        View product = LayoutInflater.from(host).inflate(R.layout.color_tv_item_product, null);
        ProductItemViewHolder productHolder = new ProductItemViewHolder(product);
        // An item with only a videoId hides the duration and views rows; after reset, a full item
        // must show them all again.
        productHolder.bind(new RecommendationItem.RecommendedVideo(new JSONObject("{\"type\":\"recommendation\",\"videoId\":9}")));
        productHolder.reset();
        productHolder.bind(new RecommendationItem.RecommendedVideo(new JSONObject(VIDEO)));
        for (int id : new int[]{R.id.llDuration, R.id.tvDuration, R.id.llViews, R.id.tvViewsCount})
            assertEquals(View.VISIBLE, product.findViewById(id).getVisibility());
    }

    @Test
    public void onTvTheAppsInterstitialIsTheSdksVideoPlacement() throws Exception {
        UiModeManager ui = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // Television UI mode selects the TV path that this test covers.
        Shadows.shadowOf(ui).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The ad SDK's id is for the Google Play and Amazon builds: this TV has Google Play
        TestApp.installGooglePlay();
        WebAppActivity tv = Robolectric.buildActivity(WebAppActivity.class).setup().get();
        WebAppInterface page = (WebAppInterface) Shadows.shadowOf(
                (WebView) ((ViewGroup) tv.findViewById(R.id.wvHolder)).getChildAt(0)).getJavascriptInterface("Android");

        // With no interstitial zone served yet, the request goes out under the Google Play build's
        // app id but no screen starts.
        page.popInterstitial(false);
        TestApp.await(() -> !TestSdk.sent("GET /v3/apps/colortv-gplay-placeholder/ads").isEmpty());
        // One call makes exactly one ad request.
        assertEquals(1, TestSdk.sent("GET /v3/apps/colortv-gplay-placeholder/ads").size());
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(tv).peekNextStartedActivity());

        // Once the zone has a video ad, the same bridge call starts AdActivity for the
        // "interstitial" placement.
        serveVideoAd("interstitial");
        page.popInterstitial(false);
        TestApp.await(() -> Shadows.shadowOf(tv).peekNextStartedActivity() != null);
        Intent screen = Shadows.shadowOf(tv).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("interstitial", screen.getStringExtra("placement"));
    }
}
