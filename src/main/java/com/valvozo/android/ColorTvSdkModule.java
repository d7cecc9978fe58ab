/*
 * Constructs each object of the SDK's graph. Every provide method calls a constructor, so each
 * call yields a new instance, and whether objects are shared depends on how callers reuse the
 * results. Methods with parameters receive their collaborators already built and pass some of them
 * on. The context-backed stores and caches all get the application context kept at construction.
 */
package com.valvozo.android;

import android.content.Context;

import com.valvozo.android.storage.CacheStorage;
import com.valvozo.android.storage.CrashStorage;
import com.valvozo.android.storage.EventStore;
import com.valvozo.android.storage.PersistentStore;
import com.valvozo.android.storage.SdkStorage;
import com.valvozo.android.storage.StorageDelegate;
import com.valvozo.android.storage.UserProfile;

import ads.display.Analytics;
import ads.display.CrashReporter;
import ads.display.EventTracker;
import ads.display.HttpRequester;
import ads.display.ImageCache;
import ads.display.ImageLoader;
import ads.display.LongVideoCache;
import ads.display.NetworkScanner;
import ads.display.SessionConfig;
import ads.display.ShortVideoCache;
import ads.display.TaskDispatcher;

/**
 * Makes each object of the SDK's graph (SdkComponent asks through the Provide*Factory classes).
 */
public class ColorTvSdkModule {
    private final Context context;

    public ColorTvSdkModule(Context context) {
        // Keeps the application context rather than the one passed in, so objects built later
        // don't hold a reference to a short-lived Activity or service.
        this.context = context.getApplicationContext();
    }

    SdkStorage provideSdkStorage() {
        return new SdkStorage(context);
    }

    TaskDispatcher provideTaskDispatcher() {
        return new TaskDispatcher();
    }

    CrashStorage provideCrashStorage() {
        return new CrashStorage(context);
    }

    ApiClient provideApiClient() {
        // Reads the base address from the color_tv_api_url string resource and calls
        // provideHttpRequester directly, so this ApiClient gets a requester of its own rather than
        // one passed in by the graph.
        return new ApiClient(context.getString(R.string.color_tv_api_url), provideHttpRequester());
    }

    NetworkScanner provideNetworkScanner() {
        return new NetworkScanner();
    }

    UserProfile provideUserProfile() {
        return new UserProfile();
    }

    HttpRequester provideHttpRequester() {
        return new HttpRequester();
    }

    SdkRequestManager provideSdkRequestManager(SdkStorage storage, CrashStorage crashStore, ApiClient apiClient,
                                               TaskDispatcher scheduler, NetworkScanner networkScanner,
                                               UserProfile userProfile, HttpRequester httpRequester) {
        // The constructor takes the arguments in a different order from this method's parameters:
        // dispatcher first, then client, storage and crash store, then scanner, profile and
        // requester; keep both in step when changing either signature.
        return new SdkRequestManager(scheduler, apiClient, storage, crashStore, networkScanner, userProfile, httpRequester);
    }

    PersistentStore providePersistentStore() {
        return new PersistentStore();
    }

    SessionConfig provideSessionConfig(SdkStorage storage, PersistentStore persistentStore, SdkRequestManager requestManager) {
        return new SessionConfig();
    }

    StorageDelegate provideStorageDelegate() {
        return new StorageDelegate(context);
    }

    EventStore provideEventStore() {
        return new EventStore();
    }

    AdService provideAdService(SdkStorage storage, PersistentStore persistentStore, TaskDispatcher scheduler,
                               ApiClient apiClient, SdkRequestManager requestManager, HttpRequester httpRequester) {
        return new AdService(scheduler, requestManager, httpRequester);
    }

    ShortVideoCache provideShortVideoCache(TaskDispatcher scheduler) {
        // Built on the application context held by the module, as are the long video cache and the
        // image cache below.
        return new ShortVideoCache(context);
    }

    LongVideoCache provideLongVideoCache(TaskDispatcher scheduler) {
        return new LongVideoCache(context);
    }

    EventTracker provideEventTracker(ShortVideoCache shortVideoCache, LongVideoCache longVideoCache) {
        return new EventTracker();
    }

    ImageCache provideImageCache(TaskDispatcher scheduler) {
        return new ImageCache(context);
    }

    ImageLoader provideImageLoader(ImageCache imageCache, TaskDispatcher scheduler) {
        // The loader receives the cache and dispatcher exactly as passed in, so it shares them
        // with other objects only when the caller passes the same instances.
        return new ImageLoader(imageCache, scheduler);
    }

    CrashReporter provideCrashReporter(CrashStorage crashStore, SdkRequestManager requestManager, TaskDispatcher scheduler) {
        // Built from the crash store, request manager and dispatcher supplied by the caller, which
        // are resolved before this method runs.
        return new CrashReporter(crashStore, requestManager, scheduler);
    }

    CacheStorage provideCacheStorage() {
        return new CacheStorage();
    }

    Analytics provideAnalytics() {
        return new Analytics();
    }
}
