/*
 * Supplies LongVideoCache instances: each get() resolves the dispatcher provider, then calls
 * ColorTvSdkModule.provideLongVideoCache, which builds a new cache on the module's application
 * context.
 */
package com.valvozo.android;

import ads.display.InstanceProvider;
import ads.display.LongVideoCache;
import ads.display.TaskDispatcher;

/**
 * Provides the graph's LongVideoCache from ColorTvSdkModule.
 */
final class ProvideLongVideoCacheFactory implements InstanceProvider<LongVideoCache> {
    private final ColorTvSdkModule module;
    private final InstanceProvider<TaskDispatcher> scheduler;

    private ProvideLongVideoCacheFactory(ColorTvSdkModule module, InstanceProvider<TaskDispatcher> scheduler) {
        this.module = module;
        this.scheduler = scheduler;
    }

    /**
     * Stores the provider unresolved; the dispatcher is first fetched on get().
     */
    static InstanceProvider<LongVideoCache> create(ColorTvSdkModule module, InstanceProvider<TaskDispatcher> scheduler) {
        return new ProvideLongVideoCacheFactory(module, scheduler);
    }

    @Override
    public LongVideoCache get() {
        return module.provideLongVideoCache(scheduler.get());
    }
}
