package com.valvozo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.valvozo.android.storage.SdkStorage;

import java.util.UUID;

import ads.display.VastCallback;

/**
 * The SDK as the app uses it: start it with the app's id, load and show a placement's ad, and
 * tell it when the app comes back or goes to the background.
 */
public class ColorTvSdk {
    private static boolean debugMode;
    private static SdkController controller;

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Builds the SDK's graph, keeps the app's id, version and advertising id, installs the crash
     * reporter, and registers and starts a session. Later calls only change the app id.
     */
    public static void init(Context context, String appId) {
        debugMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        SdkGraph graph = SdkGraph.Holder.get(context);
        SdkStorage storage = graph.getStorage();
        storage.putString(SdkStorage.Key.APP_ID, appId);
        if (controller == null) {
            if (TextUtils.isEmpty(storage.getString(SdkStorage.Key.ADVERTISING_ID))) {
                storage.putString(SdkStorage.Key.ADVERTISING_ID, UUID.randomUUID().toString());
            }
            try {
                storage.putString(SdkStorage.Key.APP_VERSION,
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
                storage.putString(SdkStorage.Key.APP_VERSION, "0");
            }
            controller = new SdkController();
            graph.registerListener(controller);
            graph.getCrashReporter();
            controller.start();
        }
    }

    public static void loadAd(Context context, String placement, VastCallback callback) {
        controller.loadAd(context, placement, callback);
    }

    /**
     * Shows the placement's loaded ad in the SDK's own screen.
     */
    public static void showAd(Activity activity, String placement) {
        activity.startActivity(new Intent(activity, AdActivity.class).putExtra(AdActivity.EXTRA_PLACEMENT, placement));
    }

    public static void onResume() {
        if (controller != null) controller.resume();
    }

    public static void onPause() {
        if (controller != null) controller.pause();
    }
}
