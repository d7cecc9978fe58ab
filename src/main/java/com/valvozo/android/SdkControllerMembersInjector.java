/*
 * Holds one provider per SdkController field. On each inject it asks every provider for a value
 * and assigns it straight to the controller's package-private field of the same name. The
 * providers are fixed at construction and asked again on every call, so whether two controllers
 * share an instance depends only on the providers handed to create.
 */
package com.valvozo.android;

import com.valvozo.android.storage.EventStore;
import com.valvozo.android.storage.SdkStorage;
import com.valvozo.android.storage.StorageDelegate;
import com.valvozo.android.storage.UserProfile;

import ads.display.EventTracker;
import ads.display.ImageLoader;
import ads.display.InstanceProvider;
import ads.display.MemberInjector;
import ads.display.SessionConfig;
import ads.display.TaskDispatcher;

/**
 * Fills an SdkController's fields from the graph's providers.
 */
final class SdkControllerMembersInjector implements MemberInjector<SdkController> {
    /**
     * Each provider feeds the SdkController field with the same name and type.
     */
    private final InstanceProvider<SdkStorage> storage;
    private final InstanceProvider<TaskDispatcher> scheduler;
    private final InstanceProvider<SdkRequestManager> requestManager;
    private final InstanceProvider<SessionConfig> sessionConfig;
    private final InstanceProvider<StorageDelegate> storageDelegate;
    private final InstanceProvider<EventStore> eventStore;
    private final InstanceProvider<UserProfile> userProfile;
    private final InstanceProvider<AdService> adService;
    private final InstanceProvider<EventTracker> eventTracker;
    private final InstanceProvider<ImageLoader> imageLoader;

    /**
     * Private so instances come only from create.
     */
    private SdkControllerMembersInjector(InstanceProvider<SdkStorage> storage, InstanceProvider<TaskDispatcher> scheduler,
                                         InstanceProvider<SdkRequestManager> requestManager, InstanceProvider<SessionConfig> sessionConfig,
                                         InstanceProvider<StorageDelegate> storageDelegate, InstanceProvider<EventStore> eventStore,
                                         InstanceProvider<UserProfile> userProfile, InstanceProvider<AdService> adService,
                                         InstanceProvider<EventTracker> eventTracker, InstanceProvider<ImageLoader> imageLoader) {
        this.storage = storage;
        this.scheduler = scheduler;
        this.requestManager = requestManager;
        this.sessionConfig = sessionConfig;
        this.storageDelegate = storageDelegate;
        this.eventStore = eventStore;
        this.userProfile = userProfile;
        this.adService = adService;
        this.eventTracker = eventTracker;
        this.imageLoader = imageLoader;
    }

    /**
     * No two parameters share a type, so the compiler rejects a call that swaps any pair.
     */
    static MemberInjector<SdkController> create(InstanceProvider<SdkStorage> storage, InstanceProvider<TaskDispatcher> scheduler,
                                                InstanceProvider<SdkRequestManager> requestManager, InstanceProvider<SessionConfig> sessionConfig,
                                                InstanceProvider<StorageDelegate> storageDelegate, InstanceProvider<EventStore> eventStore,
                                                InstanceProvider<UserProfile> userProfile, InstanceProvider<AdService> adService,
                                                InstanceProvider<EventTracker> eventTracker, InstanceProvider<ImageLoader> imageLoader) {
        return new SdkControllerMembersInjector(storage, scheduler, requestManager, sessionConfig, storageDelegate,
                eventStore, userProfile, adService, eventTracker, imageLoader);
    }

    /**
     * Overwrites every field on each call. If a provider throws, the fields assigned after it keep
     * their earlier values.
     */
    @Override
    public void inject(SdkController controller) {
        controller.storage = storage.get();
        controller.scheduler = scheduler.get();
        controller.requestManager = requestManager.get();
        controller.sessionConfig = sessionConfig.get();
        controller.storageDelegate = storageDelegate.get();
        controller.eventStore = eventStore.get();
        controller.userProfile = userProfile.get();
        controller.adService = adService.get();
        controller.eventTracker = eventTracker.get();
        controller.imageLoader = imageLoader.get();
    }
}
