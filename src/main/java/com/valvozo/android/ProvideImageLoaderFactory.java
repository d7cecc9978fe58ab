/*
 * Supplies ImageLoader instances by resolving an image cache and a dispatcher on each get() and
 * handing both to ColorTvSdkModule.provideImageLoader, which passes them to the loader's
 * constructor. Whether the loader shares its cache with other objects depends on the image cache
 * provider given to create.
 */
package com.valvozo.android;

import ads.display.ImageCache;
import ads.display.ImageLoader;
import ads.display.InstanceProvider;
import ads.display.TaskDispatcher;

/**
 * Provides the graph's ImageLoader from ColorTvSdkModule.
 */
final class ProvideImageLoaderFactory implements InstanceProvider<ImageLoader> {
    private final ColorTvSdkModule module;
    private final InstanceProvider<ImageCache> imageCache;
    private final InstanceProvider<TaskDispatcher> scheduler;

    private ProvideImageLoaderFactory(ColorTvSdkModule module, InstanceProvider<ImageCache> imageCache, InstanceProvider<TaskDispatcher> scheduler) {
        this.module = module;
        this.imageCache = imageCache;
        this.scheduler = scheduler;
    }

    static InstanceProvider<ImageLoader> create(ColorTvSdkModule module, InstanceProvider<ImageCache> imageCache, InstanceProvider<TaskDispatcher> scheduler) {
        return new ProvideImageLoaderFactory(module, imageCache, scheduler);
    }

    @Override
    public ImageLoader get() {
        return module.provideImageLoader(imageCache.get(), scheduler.get());
    }
}
