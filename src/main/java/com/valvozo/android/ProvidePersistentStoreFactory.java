/*
 * Wraps ColorTvSdkModule.providePersistentStore as an InstanceProvider with no dependencies;
 * create binds the module, the private constructor keeps create the only entry, and each get()
 * yields a new PersistentStore.
 */
package com.valvozo.android;

import com.valvozo.android.storage.PersistentStore;
import ads.display.InstanceProvider;

/**
 * Provides the graph's PersistentStore from ColorTvSdkModule.
 */
final class ProvidePersistentStoreFactory implements InstanceProvider<PersistentStore> {
    private final ColorTvSdkModule module;

    private ProvidePersistentStoreFactory(ColorTvSdkModule module) {
        this.module = module;
    }

    static InstanceProvider<PersistentStore> create(ColorTvSdkModule module) {
        return new ProvidePersistentStoreFactory(module);
    }

    @Override
    public PersistentStore get() {
        return module.providePersistentStore();
    }
}
