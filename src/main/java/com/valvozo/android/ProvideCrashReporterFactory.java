/*
 * Supplies CrashReporter instances by keeping providers for the crash store, request manager and
 * dispatcher, and resolving them on each get() before calling
 * ColorTvSdkModule.provideCrashReporter. Nothing is cached here, so each get() builds a new
 * reporter.
 */
package com.valvozo.android;

import com.valvozo.android.storage.CrashStorage;
import ads.display.CrashReporter;
import ads.display.InstanceProvider;
import ads.display.TaskDispatcher;

/**
 * Provides the graph's CrashReporter from ColorTvSdkModule.
 */
final class ProvideCrashReporterFactory implements InstanceProvider<CrashReporter> {
    private final ColorTvSdkModule module;
    private final InstanceProvider<CrashStorage> crashStore;
    private final InstanceProvider<SdkRequestManager> requestManager;
    private final InstanceProvider<TaskDispatcher> scheduler;

    private ProvideCrashReporterFactory(ColorTvSdkModule module, InstanceProvider<CrashStorage> crashStore, InstanceProvider<SdkRequestManager> requestManager, InstanceProvider<TaskDispatcher> scheduler) {
        this.module = module;
        this.crashStore = crashStore;
        this.requestManager = requestManager;
        this.scheduler = scheduler;
    }

    /**
     * Only stores the providers; none is resolved until get(), so they may be wired in any order.
     */
    static InstanceProvider<CrashReporter> create(ColorTvSdkModule module, InstanceProvider<CrashStorage> crashStore, InstanceProvider<SdkRequestManager> requestManager, InstanceProvider<TaskDispatcher> scheduler) {
        return new ProvideCrashReporterFactory(module, crashStore, requestManager, scheduler);
    }

    @Override
    public CrashReporter get() {
        // Resolves the crash store, then the request manager, then the dispatcher, in argument
        // order, before the module builds the reporter.
        return module.provideCrashReporter(crashStore.get(), requestManager.get(), scheduler.get());
    }
}
