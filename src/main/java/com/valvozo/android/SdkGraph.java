/*
 * Declares what the SDK's dependency graph exposes: an injection entry for controllers plus
 * getters for shared services. Holder keeps one process-wide graph in a static field, built on the
 * first get(Context) call, while getInstance() only reads that field.
 */
package com.valvozo.android;

import android.content.Context;

import com.valvozo.android.storage.CacheStorage;
import com.valvozo.android.storage.EventStore;
import com.valvozo.android.storage.SdkStorage;
import com.valvozo.android.storage.StorageDelegate;

import ads.display.Analytics;
import ads.display.CrashReporter;
import ads.display.HttpRequester;
import ads.display.ImageCache;
import ads.display.ImageLoader;
import ads.display.LongVideoCache;
import ads.display.SessionConfig;
import ads.display.ShortVideoCache;
import ads.display.TaskDispatcher;

public interface SdkGraph {
    void registerListener(SdkController listener);

    AdService getAdService();

    SdkStorage getStorage();

    TaskDispatcher getScheduler();

    SessionConfig getSessionConfig();

    StorageDelegate getStorageDelegate();

    EventStore getEventStore();

    LongVideoCache getLongVideoCache();

    ShortVideoCache getShortVideoCache();

    ImageCache getImageCache();

    ImageLoader getImageLoader();

    CrashReporter getCrashReporter();

    CacheStorage getCacheStorage();

    HttpRequester getHttpRequester();

    Analytics getAnalytics();

    class Holder {
        private static SdkGraph instance;

        public static SdkGraph get(Context context) {
            if (instance == null) {
                // Only the context passed on the first call is used. Once instance is set, later
                // contexts are ignored.
                instance = SdkComponent.builder().setModule(new ColorTvSdkModule(context)).build();
            }
            return instance;
        }

        /**
         * Returns null until get(Context) has run once.
         */
        public static SdkGraph getInstance() {
            return instance;
        }
    }

}
