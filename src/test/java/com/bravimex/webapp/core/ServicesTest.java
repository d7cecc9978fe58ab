/*
 * Tests the vendor libraries the app embeds: high scores and achievements, Google Play games
 * sign-in, premium purchases, banner and interstitial ads, ad settings, update checks, the Google
 * Play switch prompt, featured apps and analytics. Each test first calls TestApp.server(). Its
 * VendorServer fields (scores, achievements, adPolicy, adUnits, latestVersions, downloads and
 * others) supply what the libraries fetch and record what they send. Network results arrive off
 * the main thread and are polled with TestApp.await. Dialogs and toasts are read from Robolectric
 * shadows after the main looper is idled. Several tests build library classes such as
 * BannerAdHelper or ApeAppsPromotion directly and set their shared preferences by hand.
 */
package com.bravimex.webapp.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.bravimex.apps.hslib.ApeAppsHighScores;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.bravimex.apps.library.BannerAdHelper;
import com.bravimex.apps.library.FeaturedApp;
import com.facebook.ads.AdView;
import com.mobfox.sdk.bannerads.Banner;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.pelvivia.apeappsbillinglibrary.PremiumHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import standin.VendorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * One achievement record as the server returns it: trophy t1, named Star, with a counter of 3.
     */
    private static final String TROPHY = "[{\"trophyid\":\"t1\",\"gplay_id\":\"g1\",\"amazon_id\":\"a1\",\"trophyicon\":\"star.png\","
            + "\"description\":\"Play three songs\",\"trophyname\":\"Star\",\"counter\":\"3\"}]";

    @Test
    public void highScoresAskForAUsernameThenSubmitAndShowTheStoredScores() throws Exception {
        VendorServer server = TestApp.server();
        final TestApp app = new TestApp();
        // The first submission has no username yet, so the library asks for one in a platform
        // AlertDialog before sending.
        app.bridge().submitHighScore("classic", "120");
        android.app.AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        TestApp.find(name.getWindow().getDecorView(), EditText.class).setText("Kit");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server keeps scores per app id and mode, here "1001/classic", and element 1 of each
        // entry is the score.
        TestApp.await(() -> server.scores.containsKey("1001/classic"));
        assertEquals("120", server.scores.get("1001/classic").get(0)[1]);
        // With the name now stored, the second submission needs no prompt; the test only waits for
        // a second entry.
        app.bridge().submitHighScore("classic", "300");
        TestApp.await(() -> server.scores.get("1001/classic").size() == 2);
        // A mode with no scores yet is answered with an empty body, and nothing is shown for it
        app.bridge().viewHighScores("jazz");
        app.bridge().viewHighScores("classic");
        // Waiting for any dialog other than the name prompt catches the classic list, because the
        // jazz request brings up no dialog.
        TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != name);
        ListView list = TestApp.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("High Scores", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Row 0 holds 300 although 120 was sent first, so the higher score is listed at the top.
        assertEquals("300", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.hs_score_value)).getText().toString());

        // An empty news feed keeps the welcome line
        server.newsFeed = "";
        final TextView feed = new TextView(app.activity);
        // The news feed is fetched straight from ApeAppsHighScores into a plain TextView, and the
        // wait ends as soon as any text is set.
        new ApeAppsHighScores(app.activity, "1", "2.1.1", "1001", "0").fetchNewsFeed(feed);
        TestApp.await(() -> feed.getText().length() > 0);
        assertEquals("Welcome!  Aim for the top and try to get a high score!", feed.getText().toString());
    }

    @Test
    public void achievementWithACounterUnlocksOnItsThirdIncrement() throws Exception {
        VendorServer server = TestApp.server();
        // The achievement list is served for app id 1001 before the app starts. The app copies the
        // counter of t1 into aa_scores, which the test waits for.
        server.achievements.put("1001", TROPHY);
        final TestApp app = new TestApp();
        final SharedPreferences scores = app.activity.getSharedPreferences("aa_scores", Context.MODE_PRIVATE);
        TestApp.await(() -> "3".equals(scores.getString("hs_trophy_t1_counter", null)));
        app.bridge().submitAchievement("t1", 0);
        app.bridge().submitAchievement("t1", 0);
        // Two increments leave t1 locked. The third reaches the counter of 3 and unlocks it, and
        // after the looper runs a toast names the trophy.
        assertFalse(scores.getBoolean("hs_achievement_t1unlocked", false));
        app.bridge().submitAchievement("t1", 0);
        assertTrue(scores.getBoolean("hs_achievement_t1unlocked", false));
        ShadowLooper.idleMainLooper();
        assertEquals("Achievement Unlocked:\nStar", ShadowToast.getTextOfLatestToast());
        app.bridge().viewAchievements();
        TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Achievements", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void playGamesOnPlatformTwoNeverSignsInSoScoresStayNative() throws Exception {
        TestApp.server();
        TestApp.installGooglePlay();
        TestApp app = new TestApp();
        assertEquals("market://details?id=", app.bridge().getFeaturePrefix());
        // Pausing, stopping and restarting the activity makes the games library try to connect
        // again, and the failure is logged under ApeAppsHighScores.
        app.controller.pause().stop().restart();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("ApeAppsHighScores").stream()
                .anyMatch(log -> log.msg.startsWith("gPlay Connection Failed")));
        // With no sign-in, the score still goes through the library's own username prompt.
        app.bridge().submitHighScore("classic", "5");
        assertEquals("Set Username", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void premiumOnGooglePlayIsUnpaidUntilAPurchaseResultArrives() throws Exception {
        TestApp.server();
        TestApp.installGooglePlay();
        TestApp app = new TestApp();
        // With Google Play present, goPremium reports ex02 in a toast here and leaves premium off.
        app.bridge().goPremium();
        assertEquals("Unable to make purchase ex02", ShadowToast.getTextOfLatestToast());
        assertFalse(app.bridge().getIsPremium());
        // The cancelled result changes nothing. The OK result whose purchase data names
        // premium_upgrade makes the app premium, sends finalizePremiumAndRemoveBannerAds to the
        // page, hides the ad container and leaves the navbar with 3 items.
        app.activity.onActivityResult(PremiumHelper.GPLAY_BILLING_RESULT, Activity.RESULT_CANCELED, null);
        app.activity.onActivityResult(PremiumHelper.GPLAY_BILLING_RESULT, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"premium_upgrade\"}"));
        assertEquals("javascript:finalizePremiumAndRemoveBannerAds()", app.lastUrl());
        assertEquals(View.GONE, app.activity.findViewById(R.id.ad_container).getVisibility());
        assertEquals(3, ((ListView) app.activity.findViewById(R.id.lv_items)).getAdapter().getCount());
        assertTrue(app.bridge().getIsPremium());
    }

    @Test
    public void premiumWithoutGooglePlayGoesToPayPalAndOnAmazonToItsStore() throws Exception {
        TestApp.server();
        TestApp app = new TestApp();
        app.bridge().goPremium();
        // Without Google Play, the purchase goes to the PayPal PaymentActivity, started for a
        // result.
        Intent paypal = Shadows.shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.paypal.android.sdk.payments.PaymentActivity", paypal.getComponent().getClassName());
        Intent started = Shadows.shadowOf(app.activity).getNextStartedService();
        // Started services are read in order, and entries with no component are skipped until the
        // explicit PayPalService intent is reached.
        while (started.getComponent() == null) // the ad-id lookup is started too
            started = Shadows.shadowOf(app.activity).getNextStartedService();
        // The service is created, started and registered for bindService, so PaymentActivity can
        // bind to it during setup and is not finishing afterwards.
        PayPalService service = Robolectric.buildService(PayPalService.class, started).create().startCommand(0, 1).get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                started.getComponent(), service.onBind(started));
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, paypal).setup().get();
        assertFalse(payment.isFinishing());

        // A PremiumHelper for platform "3", which the market-URL test maps to the amzn scheme,
        // shows the ex03 toast on removeAds and stays unpaid.
        PremiumHelper amazon = new PremiumHelper(app.activity, "3", "0", "0", "0", "premium_upgrade");
        amazon.onCreate();
        amazon.removeAds();
        ShadowLooper.idleMainLooper();
        assertEquals("Unable to make purchase ex03", ShadowToast.getTextOfLatestToast());
        assertFalse(amazon.getIsPremium());
    }

    @Test
    public void bannerOrderFollowsTheAdPolicyAndFailuresMoveOn() throws Exception {
        TestApp.server();
        TestApp app = new TestApp();
        // Each row pairs an aap_ad_policy value with the class of the first view that showBanner
        // puts in the layout; "0" and "F" both give the Facebook AdView, and "Q" gives a WebView.
        Object[][] policies = {{"0", AdView.class}, {"F", AdView.class},
                {"M", Banner.class}, {"A", com.google.android.gms.ads.AdView.class}, {"Z", AdLayout.class}, {"Q", WebView.class}};
        for (Object[] policy : policies) {
            // commit writes synchronously, so the helper built next reads the new policy.
            app.activity.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE).edit().putString("aap_ad_policy", (String) policy[0]).commit();
            RelativeLayout layout = new RelativeLayout(app.activity);
            new BannerAdHelper(app.activity, "2", "1001", "admob", "mobfox", "amazon", "facebook", "tapit").showBanner(layout);
            assertEquals((String) policy[0], policy[1], layout.getChildAt(0).getClass());
        }
        ShadowLooper.idleMainLooper();
        RelativeLayout layout = new RelativeLayout(app.activity);
        app.activity.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE).edit().putString("aap_ad_policy", "Z").commit();
        // Here the admob, facebook and tapit ids are "0". With policy "Z", the first view is still
        // the AdLayout.
        BannerAdHelper banners = new BannerAdHelper(app.activity, "2", "1001", "0", "mobfox", "amazon", "0", "0");
        banners.showBannerAndBlend(layout, "#112233");
        assertEquals(AdLayout.class, layout.getChildAt(0).getClass());
        // After the looper runs, the first child is a WebView instead. Its URL carries the blend
        // colour without the "#", so "#112233" becomes bc=112233, next to a=1001 and p=2.
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl().contains("bc=112233&dt=0&a=1001&p=2"));
        // After useTvAds, showBanner puts a WebView first even though the policy is Z.
        banners.useTvAds();
        banners.showBanner(layout);
        assertEquals(WebView.class, layout.getChildAt(0).getClass());
    }

    @Test
    public void adPolicyAndAdIdsAreRefreshedFromTheServer() throws Exception {
        VendorServer server = TestApp.server();
        // The server hands out policy M and, for app 1001, one "###"-separated line of ad unit
        // ids.
        server.adPolicy = "M";
        server.adUnits.put("1001", "ca-app-pub-9###n/a###mf-9###tp-9###fb-9");
        TestApp app = new TestApp();
        final SharedPreferences policy = app.activity.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
        final SharedPreferences ids = app.activity.getSharedPreferences("bah_prefs", Context.MODE_PRIVATE);
        new BannerAdHelper(app.activity, "2", "1001", "admob", "mobfox", "amazon", "facebook", "tapit");
        // A newly built BannerAdHelper fetches the policy in the background and stores it in
        // aap_prefs.
        TestApp.await(() -> "M".equals(policy.getString("aap_ad_policy", null)));
        assertEquals("M", policy.getString("aap_ad_policy", null));
        // A second helper is built before waiting for the ids in bah_prefs. The asserts show the
        // first part stored as market_admob_id, mf-9 as market_mobfox_id, and nothing under
        // market_amazon_id.
        new BannerAdHelper(app.activity, "2", "1001", "admob", "mobfox", "amazon", "facebook", "tapit");
        TestApp.await(() -> ids.contains("market_mobfox_id"));
        assertEquals("ca-app-pub-9", ids.getString("market_admob_id", null));
        assertEquals("mf-9", ids.getString("market_mobfox_id", null));
        assertNull(ids.getString("market_amazon_id", null));
    }

    @Test
    public void interstitialsTryEachNetworkAndOnlyTheSponsorItemSaysWhenNoneFills() throws Exception {
        TestApp.server();
        TestApp app = new TestApp();
        // An interstitial requested by the page that no network fills shows no toast.
        app.bridge().popInterstitial(false);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getLatestToast());
        ListView navbar = app.activity.findViewById(R.id.lv_items);
        // The navbar item at position 1 also asks for an interstitial, but when none fills it
        // shows the sponsor message in a toast.
        navbar.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("No sponsor is available right now. Please try again later.", ShadowToast.getTextOfLatestToast());

        // With premium_upgrade true in prefs, the next interstitial request writes nothing under
        // the ApeAppsLibrary tag to the cleared log.
        app.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("premium_upgrade", true).commit();
        ShadowLog.clear();
        app.bridge().popInterstitial(false);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("ApeAppsLibrary").isEmpty());
    }

    @Test
    public void updateCheckFindsTheNewVersionAndItsPromptDownloadsIt() throws Exception {
        VendorServer server = TestApp.server();
        // The server offers version 2.2.0 for app 1001, against the constructor's 2.1.1, and
        // serves its APK bytes from the downloads path.
        server.latestVersions.put("1001", "2.2.0");
        server.downloads.put("/downloads/1001-2.2.0.apk", new byte[]{80, 75, 3, 4});
        final SharedPreferences promo = RuntimeEnvironment.getApplication().getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
        // The application's onCreate runs six more times, with the loop counter going from 2 to 7,
        // before the test waits for update_ready. The stored location is then the server's
        // download URL.
        for (int run = 2; run <= 7; run++)
            RuntimeEnvironment.getApplication().onCreate();
        TestApp.await(() -> promo.getBoolean("update_ready", false));
        assertEquals("https://store.vendor.example/downloads/1001-2.2.0.apk", promo.getString("update_location", null));
        // After one more start, a new activity has its splash cleared. The update prompt is the
        // latest dialog, and its positive button downloads the APK and starts the installer.
        RuntimeEnvironment.getApplication().onCreate();
        TestApp app = new TestApp();
        app.bridge().clearSplash();
        ShadowLooper.idleMainLooper();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> Shadows.shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(app.activity).getNextStartedActivity();
        // The installer intent has the APK MIME type, and the file is written to temp.apk in the
        // external cache dir.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(app.activity.getExternalCacheDir(), "temp.apk");
        // The installer reads the file through the app's FileProvider, as Android 7 and later require
        assertEquals(FileProvider.getUriForFile(app.activity, app.activity.getString(R.string.wac_file_provider), apk), install.getData());
        // The installer opens the file through the content URI, so the intent must carry the read
        // grant.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(new byte[]{80, 75, 3, 4}, Files.readAllBytes(apk.toPath()));

        // Cancelling the download's progress dialog lets the wake lock go (the download waits behind another task till then)
        final CountDownLatch busy = new CountDownLatch(1);
        // The serial executor runs one task at a time, so this blocking task holds the download
        // back until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        ((WebAppApplication) app.activity.getApplication()).getApeAppsPromotion()
                .downloadAndInstallApp("https://store.vendor.example/downloads/1001-2.2.0.apk", app.activity);
        // The dialog is cancelled while the download is still queued. Once the latch opens and the
        // queued task runs, the latest wake lock must end up released.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        busy.countDown();
        TestApp.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void marketUrlsPerPlatformAndTheGooglePlaySwitchPrompt() throws Exception {
        VendorServer server = TestApp.server();
        server.gplayListed.add("com.bravimex.apps.musical.kittens");
        TestApp.installGooglePlay();
        Activity activity = new TestApp().activity;
        String[][] platforms = {{"2", "market://details?id=com.bravimex.apps.musical.kittens"},
                {"3", "amzn://apps/android?p=com.bravimex.apps.musical.kittens"},
                {"7", "sam://details?id=com.bravimex.apps.musical.kittens"},
                {"1", "https://store.vendor.example/musical-kittens.html"}};
        for (String[] platform : platforms)
            assertEquals(platform[1], new ApeAppsPromotion(activity, "Musical Kittens", "1001", "2.1.1",
                    activity.getPackageName(), platform[0], "Musical Kittens").getRateURL());
        ApeAppsPromotion promotion = null;
        // The promotion is constructed three times on platform 1 before the check. After the
        // prompt's positive button, the Google Play listing is opened and gplayNagCount is stored
        // as -1.
        for (int run = 0; run < 3; run++)
            promotion = new ApeAppsPromotion(activity, "Musical Kittens", "1001", "2.1.1", activity.getPackageName(), "1", "Musical Kittens");
        promotion.checkNagForGplaySwitch(activity);
        AlertDialog nag = (AlertDialog) ShadowDialog.getLatestDialog();
        nag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.bravimex.apps.musical.kittens", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(-1, activity.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE).getInt("gplayNagCount", 0));

        // Not on Google Play after all: the app's Google Play package is fetched, as an update
        server.gplayPackages.put("1001", "com.bravimex.apps.kittens.play \t");
        final SharedPreferences promo = activity.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
        // app_is_on_google_play is cleared, so the next promotion on platform 2 looks up the app's
        // Google Play package and stores it as an update.
        promo.edit().putBoolean("app_is_on_google_play", false).commit();
        new ApeAppsPromotion(activity, "Musical Kittens", "1001", "2.1.1", activity.getPackageName(), "2", "Musical Kittens");
        TestApp.await(() -> promo.getBoolean("update_ready", false));
        assertEquals("market://details?id=com.bravimex.apps.kittens.play", promo.getString("update_location", null));
    }

    @Test
    public void featuredAppShowsTheServedIconAndATapOpensItsPage() throws Exception {
        VendorServer server = TestApp.server();
        // The line "cat.png###id=5" names the icon file, served from /app_icons/, and the part
        // that is appended to the feature prefix on a tap.
        server.featuredApps.put("1001", "cat.png###id=5");
        server.downloads.put("/app_icons/cat.png", TestApp.png(16, 16));
        Activity activity = new TestApp().activity;
        String prefix = new ApeAppsPromotion(activity, "Musical Kittens", "1001", "2.1.1", activity.getPackageName(), "1",
                "Musical Kittens").getFeaturePrefix();
        final ImageView icon = new ImageView(activity);
        new FeaturedApp(activity, icon, prefix, "1001", "1").showFeaturedApp();
        TestApp.await(() -> icon.getDrawable() != null);
        assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        icon.performClick();
        assertEquals(prefix + "id=5", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());

        // A line with an empty URL part shows the icon, and a tap opens the prefix alone
        server.featuredApps.put("1001", "cat.png###");
        // Clearing featured_app_settings makes the second FeaturedApp start with no stored state.
        activity.getSharedPreferences("featured_app_settings", Context.MODE_PRIVATE).edit().clear().commit();
        final ImageView next = new ImageView(activity);
        new FeaturedApp(activity, next, prefix, "1001", "1").showFeaturedApp();
        TestApp.await(() -> next.getDrawable() != null);
        next.performClick();
        assertEquals(prefix, Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void analyticsSendsTheInstallOnceAndEachTrackedEvent() throws Exception {
        VendorServer server = TestApp.server();
        TestApp app = new TestApp();
        // A second app start must not send the install hit again, so exactly one hit has
        // ec=Install.
        new TestApp();
        app.bridge().trackEvent("Song", "Played", "Meow", false);
        TestApp.await(() -> server.analyticsHits.stream().anyMatch(h -> h.contains("ea=Played")));
        assertEquals(1, server.analyticsHits.stream().filter(h -> h.contains("ec=Install")).count());
        // The event hit's category is the app name, then " - ", then the given category, all
        // percent-encoded. The hit also carries the label and the tracking id.
        assertTrue(server.analyticsHits.stream().anyMatch(h -> h.contains("t=event") && h.contains("ec=Musical%20Kittens%20-%20Song")
                && h.contains("el=Meow") && h.contains("tid=UA-00000000-1")));
    }
}
