/*
 * Supplies ShortVideoCache instances: each get() resolves the dispatcher provider, then calls
 * ColorTvSdkModule.provideShortVideoCache, which builds a new cache on the module's application
 * context.
 */
package com.valvozo.android;

import ads.display.InstanceProvider;
import ads.display.ShortVideoCache;
import ads.display.TaskDispatcher;

/**
 * Provides the graph's ShortVideoCache from ColorTvSdkModule.
 */
final class ProvideShortVideoCacheFactory implements InstanceProvider<ShortVideoCache> {
    private final ColorTvSdkModule module;
    private final InstanceProvider<TaskDispatcher> scheduler;

    private ProvideShortVideoCacheFactory(ColorTvSdkModule module, InstanceProvider<TaskDispatcher> scheduler) {
        this.module = module;
        this.scheduler = scheduler;
    }

    /**
     * Stores the provider unresolved; the dispatcher is first fetched on get().
     */
    static InstanceProvider<ShortVideoCache> create(ColorTvSdkModule module, InstanceProvider<TaskDispatcher> scheduler) {
        return new ProvideShortVideoCacheFactory(module, scheduler);
    }

    @Override
    public ShortVideoCache get() {
        return module.provideShortVideoCache(scheduler.get());
    }
}
