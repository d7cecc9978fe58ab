/*
 * Supplies AdService instances by holding one InstanceProvider per collaborator and, on each
 * get(), resolving all six and passing them to ColorTvSdkModule.provideAdService. The private
 * constructor leaves create as the only way to build one. No instance is cached here, so each
 * get() yields a new AdService from the module.
 */
package com.valvozo.android;

import com.valvozo.android.storage.PersistentStore;
import com.valvozo.android.storage.SdkStorage;
import ads.display.HttpRequester;
import ads.display.InstanceProvider;
import ads.display.TaskDispatcher;

/**
 * Provides the graph's AdService from ColorTvSdkModule.
 */
final class ProvideAdServiceFactory implements InstanceProvider<AdService> {
    private final ColorTvSdkModule module;
    private final InstanceProvider<SdkStorage> storage;
    private final InstanceProvider<PersistentStore> persistentStore;
    private final InstanceProvider<TaskDispatcher> scheduler;
    private final InstanceProvider<ApiClient> apiClient;
    private final InstanceProvider<SdkRequestManager> requestManager;
    private final InstanceProvider<HttpRequester> httpRequester;

    private ProvideAdServiceFactory(ColorTvSdkModule module, InstanceProvider<SdkStorage> storage, InstanceProvider<PersistentStore> persistentStore, InstanceProvider<TaskDispatcher> scheduler, InstanceProvider<ApiClient> apiClient, InstanceProvider<SdkRequestManager> requestManager, InstanceProvider<HttpRequester> httpRequester) {
        this.module = module;
        this.storage = storage;
        this.persistentStore = persistentStore;
        this.scheduler = scheduler;
        this.apiClient = apiClient;
        this.requestManager = requestManager;
        this.httpRequester = httpRequester;
    }

    /**
     * Stores the providers as given without resolving them, so they can be wired in any order;
     * they are first used on get().
     */
    static InstanceProvider<AdService> create(ColorTvSdkModule module, InstanceProvider<SdkStorage> storage, InstanceProvider<PersistentStore> persistentStore, InstanceProvider<TaskDispatcher> scheduler, InstanceProvider<ApiClient> apiClient, InstanceProvider<SdkRequestManager> requestManager, InstanceProvider<HttpRequester> httpRequester) {
        return new ProvideAdServiceFactory(module, storage, persistentStore, scheduler, apiClient, requestManager, httpRequester);
    }

    @Override
    public AdService get() {
        // Resolves the providers left to right, storage first and httpRequester last, all before
        // the module call; an exception from any one of them stops construction.
        return module.provideAdService(storage.get(), persistentStore.get(), scheduler.get(), apiClient.get(), requestManager.get(), httpRequester.get());
    }
}
