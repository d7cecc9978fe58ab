/*
 * Supplies EventTracker instances by resolving the short and long video cache providers on each
 * get() and passing both to ColorTvSdkModule.provideEventTracker. Nothing is cached here, so every
 * get() calls both cache providers again.
 */
package com.valvozo.android;

import ads.display.EventTracker;
import ads.display.InstanceProvider;
import ads.display.LongVideoCache;
import ads.display.ShortVideoCache;

/**
 * Provides the graph's EventTracker from ColorTvSdkModule.
 */
final class ProvideEventTrackerFactory implements InstanceProvider<EventTracker> {
    private final ColorTvSdkModule module;
    private final InstanceProvider<ShortVideoCache> shortVideoCache;
    private final InstanceProvider<LongVideoCache> longVideoCache;

    private ProvideEventTrackerFactory(ColorTvSdkModule module, InstanceProvider<ShortVideoCache> shortVideoCache, InstanceProvider<LongVideoCache> longVideoCache) {
        this.module = module;
        this.shortVideoCache = shortVideoCache;
        this.longVideoCache = longVideoCache;
    }

    static InstanceProvider<EventTracker> create(ColorTvSdkModule module, InstanceProvider<ShortVideoCache> shortVideoCache, InstanceProvider<LongVideoCache> longVideoCache) {
        return new ProvideEventTrackerFactory(module, shortVideoCache, longVideoCache);
    }

    @Override
    public EventTracker get() {
        // The short video cache is resolved before the long one, following Java's left-to-right
        // evaluation of arguments.
        return module.provideEventTracker(shortVideoCache.get(), longVideoCache.get());
    }
}
