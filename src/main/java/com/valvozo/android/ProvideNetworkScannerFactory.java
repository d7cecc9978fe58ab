/*
 * Wraps ColorTvSdkModule.provideNetworkScanner as an InstanceProvider with no dependencies; create
 * binds the module, and each get() forwards to it, which constructs a new NetworkScanner on every
 * call.
 */
package com.valvozo.android;

import ads.display.InstanceProvider;
import ads.display.NetworkScanner;

/**
 * Provides the graph's NetworkScanner from ColorTvSdkModule.
 */
final class ProvideNetworkScannerFactory implements InstanceProvider<NetworkScanner> {
    private final ColorTvSdkModule module;

    private ProvideNetworkScannerFactory(ColorTvSdkModule module) {
        this.module = module;
    }

    static InstanceProvider<NetworkScanner> create(ColorTvSdkModule module) {
        return new ProvideNetworkScannerFactory(module);
    }

    @Override
    public NetworkScanner get() {
        return module.provideNetworkScanner();
    }
}
