/*
 * Wraps ColorTvSdkModule.provideStorageDelegate as an InstanceProvider with no dependencies;
 * create binds the module, the private constructor keeps create the only entry, and each get()
 * yields a new StorageDelegate on the application context.
 */
package com.valvozo.android;

import com.valvozo.android.storage.StorageDelegate;
import ads.display.InstanceProvider;

/**
 * Provides the graph's StorageDelegate from ColorTvSdkModule.
 */
final class ProvideStorageDelegateFactory implements InstanceProvider<StorageDelegate> {
    private final ColorTvSdkModule module;

    private ProvideStorageDelegateFactory(ColorTvSdkModule module) {
        this.module = module;
    }

    static InstanceProvider<StorageDelegate> create(ColorTvSdkModule module) {
        return new ProvideStorageDelegateFactory(module);
    }

    @Override
    public StorageDelegate get() {
        return module.provideStorageDelegate();
    }
}
