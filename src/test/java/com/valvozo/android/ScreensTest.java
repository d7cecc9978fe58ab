package com.valvozo.android;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ads.display.AdItem;
import ads.display.VastCallback;
import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String HOST = TestSdk.HOST;
    private static final String[] EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "close"};
    private AdServer server;

    @Before
    public void startTheAdServer() throws Exception {
        server = TestSdk.server();
    }

    private static String vast(String id, String body) {
        StringBuilder tracking = new StringBuilder();
        for (String event : EVENTS)
            tracking.append("<Tracking event=\"").append(event).append("\">").append(HOST).append("/t/").append(event).append("-").append(id).append("</Tracking>");
        return "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><" + body.split(">")[0].substring(1) + "><Impression>" + HOST + "/t/imp-" + id + "</Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents>" + tracking + "</TrackingEvents>" + body.substring(body.indexOf('>') + 1)
                + "</Linear></Creative></Creatives></" + body.split(">")[0].substring(1) + "></Ad></VAST>";
    }

    /** Loads the placement's ad as the app does, and starts the SDK's screen for it. */
    private ActivityController<AdActivity> showVideoAd() throws Exception {
        server.zones.put("zone-1", "{\"type\":\"video\",\"secondsToSkip\":5,\"ads\":[{\"id\":\"ad-1\",\"aid\":\"adv-1\",\"cid\":\"camp-1\","
                + "\"type\":\"content\",\"clickUrl\":\"" + HOST + "/click\",\"markupUrl\":\"" + HOST + "/vast/w.xml\","
                + "\"actionButton\":{\"text\":\"Install\"}}]}");
        server.files.put("/vast/w.xml", vast("w", "<Wrapper><VASTAdTagURI>" + HOST + "/vast/i.xml</VASTAdTagURI>").getBytes());
        server.files.put("/vast/i.xml", vast("i", "<InLine><MediaFiles><MediaFile type=\"video/mp4\">" + HOST + "/media/ad.mp4</MediaFile></MediaFiles>").getBytes());
        server.files.put("/media/ad.mp4", new byte[]{0, 0, 0, 24});
        for (String event : EVENTS)
            for (String id : new String[]{"w", "i"})
                server.files.put("/t/" + event + "-" + id, new byte[0]);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        ColorTvSdk.init(app, "app-1");
        final AdItem[] loaded = new AdItem[1];
        ColorTvSdk.loadAd(app, "zone-1", new VastCallback() {
            @Override
            public void onAdLoaded(AdItem adItem) {
                loaded[0] = adItem;
            }

            @Override
            public void onAdFailed(ColorTvError.ErrorCode code, String message) {
            }
        });
        TestSdk.await(() -> loaded[0] != null);
        ColorTvSdk.showAd(app, "zone-1");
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
        TestSdk.await(() -> player.getVideoURIString() != null);
        File cached = SdkGraph.SdkGraphHolder.getInstance().getVastClient().getCachedFile(HOST + "/media/ad.mp4");
        assertEquals(Uri.fromFile(cached).toString(), player.getVideoURIString());

        player.setDuration(10000);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vActionButton).getVisibility());
        video.seekTo(3000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        video.seekTo(8000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        player.getOnCompletionListener().onCompletion(new MediaPlayer());
        video.seekTo(10000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoFlickerMask).getVisibility());
        shown.pause().stop();

        TestSdk.await(() -> TestSdk.sent("GET /t/close-i").size() == 1 && !TestSdk.sent("POST /v3/apps/app-1/adstatus").isEmpty());
        for (String event : EVENTS)
            for (String id : new String[]{"w", "i"})
                assertEquals(event + "-" + id, 1, TestSdk.sent("GET /t/" + event + "-" + id + " ").size());
        assertEquals(1, TestSdk.sent("GET /t/imp-i").size());
        assertTrue(TestSdk.sent("POST /v3/apps/app-1/adstatus").get(0).contains("\"statusCode\":1"));
    }

    @Test
    public void withoutACachedFileTheVideoStreamsAndAStreamErrorDownloadsItFirst() throws Exception {
        ActivityController<AdActivity> shown = showVideoAd();
        VideoView video = shown.get().findViewById(R.id.vVideo);
        final ShadowVideoView player = Shadows.shadowOf(video);
        TestSdk.await(() -> player.getVideoURIString() != null);
        SdkGraph.SdkGraphHolder.getInstance().getVastClient().getCachedFile(HOST + "/media/ad.mp4").delete();
        shown.pause().stop().destroy();

        shown = Robolectric.buildActivity(AdActivity.class, shown.getIntent()).setup();
        final ShadowVideoView streaming = Shadows.shadowOf((VideoView) shown.get().findViewById(R.id.vVideo));
        TestSdk.await(() -> streaming.getVideoURIString() != null);
        assertEquals(HOST + "/media/ad.mp4", streaming.getVideoURIString());
        streaming.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(streaming.getVideoURIString().endsWith("/ColorTVTempVideoFile"));
    }
}
