/*
 * Builds the SDK's object graph from one ColorTvSdkModule. initialize turns each module factory
 * into an InstanceProvider and passes providers that are already assigned into the factories of
 * the objects that depend on them. The SdkGraph getters then call get() on those providers. The
 * only way in is builder().setModule(...).build(), which refuses a missing module, and controllers
 * created elsewhere receive their dependencies through registerListener. The providers are
 * assigned once, in the constructor, and are not reassigned afterwards.
 */
package com.valvozo.android;

import com.valvozo.android.storage.CacheStorage;
import com.valvozo.android.storage.CrashStorage;
import com.valvozo.android.storage.EventStore;
import com.valvozo.android.storage.PersistentStore;
import com.valvozo.android.storage.SdkStorage;
import com.valvozo.android.storage.StorageDelegate;
import com.valvozo.android.storage.UserProfile;

import ads.display.Analytics;
import ads.display.CachingProvider;
import ads.display.CrashReporter;
import ads.display.EventTracker;
import ads.display.HttpRequester;
import ads.display.ImageCache;
import ads.display.ImageLoader;
import ads.display.InstanceProvider;
import ads.display.LongVideoCache;
import ads.display.MemberInjector;
import ads.display.NetworkScanner;
import ads.display.SessionConfig;
import ads.display.ShortVideoCache;
import ads.display.TaskDispatcher;

/**
 * Implements each SdkGraph method by delegating to a provider field. Seven providers (crashStore,
 * apiClient, networkScanner, userProfile, requestManager, persistentStore, eventTracker) have no
 * getter and serve only as inputs to other factories or to the injector.
 */
public final class SdkComponent implements SdkGraph {
    /**
     * Each field holds an InstanceProvider rather than the object itself, so the factories of
     * dependent objects are handed providers, not instances.
     */
    private InstanceProvider<SdkStorage> storage;
    private InstanceProvider<TaskDispatcher> scheduler;
    private InstanceProvider<CrashStorage> crashStore;
    private InstanceProvider<ApiClient> apiClient;
    private InstanceProvider<NetworkScanner> networkScanner;
    private InstanceProvider<UserProfile> userProfile;
    private InstanceProvider<HttpRequester> httpRequester;
    private InstanceProvider<SdkRequestManager> requestManager;
    private InstanceProvider<PersistentStore> persistentStore;
    private InstanceProvider<SessionConfig> sessionConfig;
    private InstanceProvider<StorageDelegate> storageDelegate;
    private InstanceProvider<EventStore> eventStore;
    private InstanceProvider<AdService> adService;
    private InstanceProvider<ShortVideoCache> shortVideoCache;
    private InstanceProvider<LongVideoCache> longVideoCache;
    private InstanceProvider<EventTracker> eventTracker;
    private InstanceProvider<ImageCache> imageCache;
    private InstanceProvider<ImageLoader> imageLoader;
    private MemberInjector<SdkController> controllerInjector;
    private InstanceProvider<CrashReporter> crashReporter;
    private InstanceProvider<CacheStorage> cacheStorage;
    private InstanceProvider<Analytics> analytics;

    /**
     * Reached only from Builder.build, which has already checked that module is set, so initialize
     * can read builder.module without a null check.
     */
    private SdkComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters here. A provider is passed by its current field value, so a field used as a
     * factory argument must be assigned on an earlier line. Moving a line above its inputs would
     * hand that factory null.
     */
    private void initialize(final Builder builder) {
        // storage and scheduler come first because many later factories take one or both of them.
        this.storage = CachingProvider.create(ProvideSdkStorageFactory.create(builder.module));
        this.scheduler = CachingProvider.create(ProvideTaskDispatcherFactory.create(builder.module));
        // crashStore is the only provider not wrapped in CachingProvider.create. It has no getter
        // and is only passed to requestManager and crashReporter.
        this.crashStore = ProvideCrashStorageFactory.create(builder.module);
        this.apiClient = CachingProvider.create(ProvideApiClientFactory.create(builder.module));
        this.networkScanner = CachingProvider.create(ProvideNetworkScannerFactory.create(builder.module));
        this.userProfile = CachingProvider.create(ProvideUserProfileFactory.create(builder.module));
        this.httpRequester = CachingProvider.create(ProvideHttpRequesterFactory.create(builder.module));
        // requestManager needs the seven providers built above it. It is in turn an input to
        // sessionConfig, adService, the controller injector and crashReporter, so it must stay
        // ahead of all four.
        this.requestManager = CachingProvider.create(ProvideSdkRequestManagerFactory.create(builder.module, this.storage, this.crashStore, this
                .apiClient, this.scheduler, this.networkScanner, this.userProfile, this
                .httpRequester));
        this.persistentStore = CachingProvider.create(ProvidePersistentStoreFactory.create(builder.module));
        this.sessionConfig = CachingProvider.create(ProvideSessionConfigFactory.create(builder.module, this.storage, this.persistentStore, this
                .requestManager));
        this.storageDelegate = CachingProvider.create(ProvideStorageDelegateFactory.create(builder.module));
        this.eventStore = CachingProvider.create(ProvideEventStoreFactory.create(builder.module));
        this.adService = CachingProvider.create(ProvideAdServiceFactory.create(builder.module, this.storage, this.persistentStore, this
                .scheduler, this.apiClient, this.requestManager, this.httpRequester));
        this.shortVideoCache = CachingProvider.create(ProvideShortVideoCacheFactory.create(builder.module, this.scheduler));
        this.longVideoCache = CachingProvider.create(ProvideLongVideoCacheFactory.create(builder.module, this.scheduler));
        // eventTracker is built from both video caches, so they must be assigned first. Its only
        // consumer is the controller injector.
        this.eventTracker = CachingProvider.create(ProvideEventTrackerFactory.create(builder.module, this.shortVideoCache, this.longVideoCache));
        this.imageCache = CachingProvider.create(ProvideImageCacheFactory.create(builder.module, this.scheduler));
        // imageLoader takes imageCache and scheduler, so it follows both.
        this.imageLoader = CachingProvider.create(ProvideImageLoaderFactory.create(builder.module, this.imageCache, this.scheduler));
        // controllerInjector is a MemberInjector, not a provider. registerListener uses it to fill
        // fields of an existing SdkController.
        this.controllerInjector = SdkControllerMembersInjector.create(this.storage, this.scheduler, this.requestManager, this
                .sessionConfig, this.storageDelegate, this.eventStore, this.userProfile, this
                .adService, this.eventTracker, this.imageLoader);
        // crashReporter receives crashStore, the same unwrapped provider that requestManager gets.
        this.crashReporter = CachingProvider.create(ProvideCrashReporterFactory.create(builder.module, this.crashStore, this.requestManager,
                this.scheduler));
        // cacheStorage and analytics take only the module, so they could be built at any point in
        // this sequence.
        this.cacheStorage = CachingProvider.create(ProvideCacheStorageFactory.create(builder.module));
        this.analytics = CachingProvider.create(ProvideAnalyticsFactory.create(builder.module));
    }

    @Override
    public void registerListener(SdkController listener) {
        // Injects into a controller object that this component did not create, drawing on the same
        // providers that the getters use.
        controllerInjector.inject(listener);
    }

    @Override
    public AdService getAdService() {
        // Each getter returns provider.get(). Whether repeated calls yield the same object is
        // decided by the provider, not here.
        return adService.get();
    }

    @Override
    public SdkStorage getStorage() {
        return storage.get();
    }

    @Override
    public TaskDispatcher getScheduler() {
        return scheduler.get();
    }

    @Override
    public SessionConfig getSessionConfig() {
        return sessionConfig.get();
    }

    @Override
    public StorageDelegate getStorageDelegate() {
        return storageDelegate.get();
    }

    @Override
    public EventStore getEventStore() {
        return eventStore.get();
    }

    @Override
    public LongVideoCache getLongVideoCache() {
        return longVideoCache.get();
    }

    @Override
    public ShortVideoCache getShortVideoCache() {
        return shortVideoCache.get();
    }

    @Override
    public ImageCache getImageCache() {
        return imageCache.get();
    }

    @Override
    public ImageLoader getImageLoader() {
        return imageLoader.get();
    }

    @Override
    public CrashReporter getCrashReporter() {
        return crashReporter.get();
    }

    @Override
    public CacheStorage getCacheStorage() {
        return cacheStorage.get();
    }

    @Override
    public HttpRequester getHttpRequester() {
        return httpRequester.get();
    }

    @Override
    public Analytics getAnalytics() {
        return analytics.get();
    }

    /**
     * Collects the one required module before build constructs the component.
     */
    public static final class Builder {
        private ColorTvSdkModule module;

        private Builder() {
        }

        /**
         * Throws IllegalStateException when setModule was never called. Each call returns a new
         * SdkComponent with its own set of providers.
         */
        public SdkGraph build() {
            if (module == null) {
                throw new IllegalStateException("colorTvSdkModule must be set");
            }
            return new SdkComponent(this);
        }

        /**
         * Sets the module; it has to be set before {@link #build()} is called.
         */
        public Builder setModule(ColorTvSdkModule colorTvSdkModule) {
            // Rejects null at once, so the check in build only covers the never-set case. Calling
            // this again replaces the module.
            if (colorTvSdkModule == null) {
                throw new NullPointerException("colorTvSdkModule");
            }
            this.module = colorTvSdkModule;
            return this;
        }
    }

}
