/*
 * Wraps ColorTvSdkModule.provideCacheStorage as an InstanceProvider with no dependencies: create
 * binds the module, the private constructor keeps create the only entry, and each get() yields a
 * new CacheStorage.
 */
package com.valvozo.android;

import com.valvozo.android.storage.CacheStorage;
import ads.display.InstanceProvider;

/**
 * Provides the graph's CacheStorage from ColorTvSdkModule.
 */
final class ProvideCacheStorageFactory implements InstanceProvider<CacheStorage> {
    private final ColorTvSdkModule module;

    private ProvideCacheStorageFactory(ColorTvSdkModule module) {
        this.module = module;
    }

    static InstanceProvider<CacheStorage> create(ColorTvSdkModule module) {
        return new ProvideCacheStorageFactory(module);
    }

    @Override
    public CacheStorage get() {
        return module.provideCacheStorage();
    }
}
