package com.bravimex.webapp.core;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as Robolectric starts it from the manifest, answers the storage permission, and
 * plays the page's part through the "Android" bridge that the activity registered.
 */
class TestApp {
    final ActivityController<WebAppActivity> controller;
    final WebAppActivity activity;

    TestApp(Intent intent, boolean allowStorage) {
        controller = Robolectric.buildActivity(WebAppActivity.class, intent).setup();
        activity = controller.get();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            if (allowStorage)
                Shadows.shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
            int result = allowStorage ? 0 : -1;
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
        }
        ShadowLooper.idleMainLooper();
    }

    TestApp() {
        this(null, true);
    }

    ShadowWebView web() {
        return Shadows.shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.wvHolder)).getChildAt(0));
    }

    WebAppInterface bridge() {
        return (WebAppInterface) web().getJavascriptInterface("Android");
    }

    /** The last URL (or javascript: call) that the Java side sent to the page. */
    String lastUrl() {
        ShadowLooper.idleMainLooper();
        return web().getLastLoadedUrl();
    }
}
