/*
 * Wraps ColorTvSdkModule.provideTaskDispatcher as an InstanceProvider; each get() forwards to the
 * module, which builds a new TaskDispatcher, so sharing one dispatcher depends on how callers
 * reuse this provider's result.
 */
package com.valvozo.android;

import ads.display.InstanceProvider;
import ads.display.TaskDispatcher;

/**
 * Provides the graph's TaskDispatcher from ColorTvSdkModule.
 */
final class ProvideTaskDispatcherFactory implements InstanceProvider<TaskDispatcher> {
    private final ColorTvSdkModule module;

    private ProvideTaskDispatcherFactory(ColorTvSdkModule module) {
        this.module = module;
    }

    static InstanceProvider<TaskDispatcher> create(ColorTvSdkModule module) {
        return new ProvideTaskDispatcherFactory(module);
    }

    @Override
    public TaskDispatcher get() {
        return module.provideTaskDispatcher();
    }
}
