package com.valvozo.android;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ads.display.CrashReporter;
import adserver.AdServer;

/**
 * The ad-server stand-in on 127.0.0.2:443 with no data yet, and a fresh SDK for each test.
 */
class TestSdk {
    static final String HOST = "https://ads.valvozo.example";
    private static AdServer server;
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    static AdServer server() throws Exception {
        if (server == null) {
            server = new AdServer();
            server.start("target/stand-in.jks", "127.0.0.2", 443);
        }
        server.zones.clear();
        server.files.clear();
        server.requests.clear();
        server.crashes.clear();
        server.pingInterval = -1;
        server.sessionFailures = 0;
        server.refuseCrashes = false;
        // The SDK keeps its graph, controller and crash handler in statics that outlive one app
        for (Object[] field : new Object[][]{{SdkGraph.SdkGraphHolder.class, "instance"}, {ColorTvSdk.class, "controller"},
                {CrashReporter.class, "ourHandler"}, {CrashReporter.class, "previousHandler"}}) {
            java.lang.reflect.Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        return server;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until something is scheduled on the main looper for later (a ping or a retry), then runs it. */
    static void runScheduledAfter(int seconds) throws Exception {
        await(() -> Shadows.shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The requests the ad server received that start with this text ("METHOD path"). */
    static List<String> sent(String start) {
        List<String> found = new ArrayList<>();
        synchronized (server.requests) {
            for (String request : server.requests)
                if (request.startsWith(start)) found.add(request);
        }
        return found;
    }

    static SdkController controller() {
        SdkController controller = new SdkController();
        SdkGraph.SdkGraphHolder.get(RuntimeEnvironment.getApplication()).registerListener(controller);
        return controller;
    }
}
