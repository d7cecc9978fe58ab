/*
 * Supplies ImageCache instances: create stores the module and a dispatcher provider, and each
 * get() resolves the dispatcher before calling ColorTvSdkModule.provideImageCache, which builds a
 * new cache on the module's application context.
 */
package com.valvozo.android;

import ads.display.ImageCache;
import ads.display.InstanceProvider;
import ads.display.TaskDispatcher;

/**
 * Provides the graph's ImageCache from ColorTvSdkModule.
 */
final class ProvideImageCacheFactory implements InstanceProvider<ImageCache> {
    private final ColorTvSdkModule module;
    private final InstanceProvider<TaskDispatcher> scheduler;

    private ProvideImageCacheFactory(ColorTvSdkModule module, InstanceProvider<TaskDispatcher> scheduler) {
        this.module = module;
        this.scheduler = scheduler;
    }

    static InstanceProvider<ImageCache> create(ColorTvSdkModule module, InstanceProvider<TaskDispatcher> scheduler) {
        return new ProvideImageCacheFactory(module, scheduler);
    }

    @Override
    public ImageCache get() {
        return module.provideImageCache(scheduler.get());
    }
}
