package com.bravimex.webapp.core;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.VendorServer;

/**
 * Starts the app as Robolectric starts it from the manifest, answers the storage permission, and
 * plays the page's part through the "Android" bridge that the activity registered.
 */
public class TestApp {
    final ActivityController<WebAppActivity> controller;
    final WebAppActivity activity;

    TestApp(Intent intent, boolean allowStorage) {
        forgetFileProviderFolders();
        // Android grants the manifest's normal permissions at install
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        controller = Robolectric.buildActivity(WebAppActivity.class, intent).setup();
        activity = controller.get();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            Shadows.shadowOf(activity).getNextStartedActivity();
            if (allowStorage)
                Shadows.shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
            int result = allowStorage ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
        }
        ShadowLooper.idleMainLooper();
    }

    TestApp() {
        this(null, true);
    }

    /** FileProvider keeps the folders it serves in a static, and each test has new folders. */
    private static void forgetFileProviderFolders() {
        try {
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    ShadowWebView web() {
        return Shadows.shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.wvHolder)).getChildAt(0));
    }

    WebAppInterface bridge() {
        return (WebAppInterface) web().getJavascriptInterface("Android");
    }

    private static VendorServer server;

    /** The stand-in for the outside servers, on this machine's ports 80 and 443, with no data yet. */
    static VendorServer server() throws Exception {
        if (server == null) {
            server = new VendorServer();
            server.start("target/stand-in.jks", 80, 443);
        }
        for (Object data : new Object[]{server.latestVersions, server.gplayPackages, server.adUnits, server.featuredApps,
                server.gplayListed, server.downloads, server.leaderboards, server.achievements, server.scores, server.analyticsHits})
            if (data instanceof Map)
                ((Map<?, ?>) data).clear();
            else
                ((Collection<?>) data).clear();
        server.adPolicy = "0";
        server.newsFeed = "Welcome to the high scores!";
        return server;
    }

    /** Makes the Google Play store app present and starts the app's process again, so that it stays on platform "2". */
    public static void installGooglePlay() {
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "Store";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")), market);
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The first view of this type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A blank PNG picture of this size, as a server or a page hands it over. */
    public static byte[] png(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The last URL (or javascript: call) that the Java side sent to the page. */
    String lastUrl() {
        ShadowLooper.idleMainLooper();
        return web().getLastLoadedUrl();
    }
}
