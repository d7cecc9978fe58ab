/*
 * Wraps ColorTvSdkModule.provideApiClient as an InstanceProvider; each get() forwards to the
 * module, which reads the API address resource and builds a new ApiClient on every call.
 */
package com.valvozo.android;

import ads.display.InstanceProvider;

/**
 * Provides the graph's ApiClient from ColorTvSdkModule.
 */
final class ProvideApiClientFactory implements InstanceProvider<ApiClient> {
    private final ColorTvSdkModule module;

    private ProvideApiClientFactory(ColorTvSdkModule module) {
        this.module = module;
    }

    static InstanceProvider<ApiClient> create(ColorTvSdkModule module) {
        return new ProvideApiClientFactory(module);
    }

    @Override
    public ApiClient get() {
        return module.provideApiClient();
    }
}
