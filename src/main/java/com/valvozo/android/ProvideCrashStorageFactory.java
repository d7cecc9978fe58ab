/*
 * Wraps ColorTvSdkModule.provideCrashStorage as an InstanceProvider; create binds the module, and
 * each get() forwards to it, which builds a new CrashStorage on its application context.
 */
package com.valvozo.android;

import com.valvozo.android.storage.CrashStorage;
import ads.display.InstanceProvider;

/**
 * Provides the graph's CrashStorage from ColorTvSdkModule.
 */
final class ProvideCrashStorageFactory implements InstanceProvider<CrashStorage> {
    private final ColorTvSdkModule module;

    private ProvideCrashStorageFactory(ColorTvSdkModule module) {
        this.module = module;
    }

    static InstanceProvider<CrashStorage> create(ColorTvSdkModule module) {
        return new ProvideCrashStorageFactory(module);
    }

    @Override
    public CrashStorage get() {
        return module.provideCrashStorage();
    }
}
