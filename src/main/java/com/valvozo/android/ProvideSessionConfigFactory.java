/*
 * Supplies SessionConfig instances by resolving providers for storage, the persistent store and
 * the request manager on each get() and passing them to ColorTvSdkModule.provideSessionConfig.
 * Nothing is cached here, so every get() calls all three providers and yields whatever new object
 * the module returns.
 */
package com.valvozo.android;

import com.valvozo.android.storage.PersistentStore;
import com.valvozo.android.storage.SdkStorage;
import ads.display.InstanceProvider;
import ads.display.SessionConfig;

/**
 * Provides the graph's SessionConfig from ColorTvSdkModule.
 */
final class ProvideSessionConfigFactory implements InstanceProvider<SessionConfig> {
    private final ColorTvSdkModule module;
    private final InstanceProvider<SdkStorage> storage;
    private final InstanceProvider<PersistentStore> persistentStore;
    private final InstanceProvider<SdkRequestManager> requestManager;

    private ProvideSessionConfigFactory(ColorTvSdkModule module, InstanceProvider<SdkStorage> storage, InstanceProvider<PersistentStore> persistentStore, InstanceProvider<SdkRequestManager> requestManager) {
        this.module = module;
        this.storage = storage;
        this.persistentStore = persistentStore;
        this.requestManager = requestManager;
    }

    static InstanceProvider<SessionConfig> create(ColorTvSdkModule module, InstanceProvider<SdkStorage> storage, InstanceProvider<PersistentStore> persistentStore, InstanceProvider<SdkRequestManager> requestManager) {
        return new ProvideSessionConfigFactory(module, storage, persistentStore, requestManager);
    }

    @Override
    public SessionConfig get() {
        // Providers are resolved in argument order: storage, then persistent store, then request
        // manager; an exception from any of them stops construction.
        return module.provideSessionConfig(storage.get(), persistentStore.get(), requestManager.get());
    }
}
