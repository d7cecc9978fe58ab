/*
 * Wraps ColorTvSdkModule.provideAnalytics as an InstanceProvider: create binds a module, and each
 * get() forwards to it, which builds a new Analytics on every call.
 */
package com.valvozo.android;

import ads.display.Analytics;
import ads.display.InstanceProvider;

/**
 * Provides the graph's Analytics from ColorTvSdkModule.
 */
final class ProvideAnalyticsFactory implements InstanceProvider<Analytics> {
    private final ColorTvSdkModule module;

    private ProvideAnalyticsFactory(ColorTvSdkModule module) {
        this.module = module;
    }

    static InstanceProvider<Analytics> create(ColorTvSdkModule module) {
        return new ProvideAnalyticsFactory(module);
    }

    @Override
    public Analytics get() {
        return module.provideAnalytics();
    }
}
