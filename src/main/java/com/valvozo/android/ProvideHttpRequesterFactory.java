/*
 * Wraps ColorTvSdkModule.provideHttpRequester as an InstanceProvider with no dependencies; create
 * binds the module, and each get() forwards to it, which constructs a new HttpRequester on every
 * call.
 */
package com.valvozo.android;

import ads.display.HttpRequester;
import ads.display.InstanceProvider;

/**
 * Provides the graph's HttpRequester from ColorTvSdkModule.
 */
final class ProvideHttpRequesterFactory implements InstanceProvider<HttpRequester> {
    private final ColorTvSdkModule module;

    private ProvideHttpRequesterFactory(ColorTvSdkModule module) {
        this.module = module;
    }

    static InstanceProvider<HttpRequester> create(ColorTvSdkModule module) {
        return new ProvideHttpRequesterFactory(module);
    }

    @Override
    public HttpRequester get() {
        return module.provideHttpRequester();
    }
}
