/*
 * Wraps ColorTvSdkModule.provideSdkStorage as an InstanceProvider; create binds the module, and
 * each get() forwards to it, which builds a new SdkStorage on its application context.
 */
package com.valvozo.android;

import com.valvozo.android.storage.SdkStorage;
import ads.display.InstanceProvider;

/**
 * Provides the graph's SdkStorage from ColorTvSdkModule.
 */
final class ProvideSdkStorageFactory implements InstanceProvider<SdkStorage> {
    private final ColorTvSdkModule module;

    private ProvideSdkStorageFactory(ColorTvSdkModule module) {
        this.module = module;
    }

    static InstanceProvider<SdkStorage> create(ColorTvSdkModule module) {
        return new ProvideSdkStorageFactory(module);
    }

    @Override
    public SdkStorage get() {
        return module.provideSdkStorage();
    }
}
