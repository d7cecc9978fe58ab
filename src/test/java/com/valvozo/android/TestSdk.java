package com.valvozo.android;

import android.os.Looper;

import com.bravimex.webapp.core.TestApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
        for (Object[] field : new Object[][]{{SdkGraph.Holder.class, "instance"}, {ColorTvSdk.class, "controller"},
                {CrashReporter.class, "ourHandler"}, {CrashReporter.class, "previousHandler"}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        return server;
    }

    /** When the main looper's next task is due, or 0 when nothing is scheduled. */
    static long nextScheduled() {
        return Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
    }

    /** Waits until something is scheduled on the main looper for later (a ping or a retry), then runs it. */
    static void runScheduledAfter(int seconds) throws Exception {
        TestApp.await(() -> nextScheduled() > 0);
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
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
        SdkGraph.Holder.get(RuntimeEnvironment.getApplication()).registerListener(controller);
        return controller;
    }
}
