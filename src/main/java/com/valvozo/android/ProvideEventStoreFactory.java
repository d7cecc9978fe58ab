/*
 * Wraps ColorTvSdkModule.provideEventStore as an InstanceProvider with no dependencies; create is
 * the only entry since the constructor is private, and each get() yields a new EventStore.
 */
package com.valvozo.android;

import com.valvozo.android.storage.EventStore;
import ads.display.InstanceProvider;

/**
 * Provides the graph's EventStore from ColorTvSdkModule.
 */
final class ProvideEventStoreFactory implements InstanceProvider<EventStore> {
    private final ColorTvSdkModule module;

    private ProvideEventStoreFactory(ColorTvSdkModule module) {
        this.module = module;
    }

    static InstanceProvider<EventStore> create(ColorTvSdkModule module) {
        return new ProvideEventStoreFactory(module);
    }

    @Override
    public EventStore get() {
        return module.provideEventStore();
    }
}
