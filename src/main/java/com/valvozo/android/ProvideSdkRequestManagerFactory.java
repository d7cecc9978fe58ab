/*
 * Supplies SdkRequestManager instances by holding a provider for each of its seven collaborators
 * and, on each get(), resolving all of them and passing them to
 * ColorTvSdkModule.provideSdkRequestManager. The fields and arguments follow the module method's
 * parameter order, which differs from the SdkRequestManager constructor's; the module does the
 * reordering. Nothing is cached, so each get() builds a new manager and calls every provider
 * again.
 */
package com.valvozo.android;

import com.valvozo.android.storage.CrashStorage;
import com.valvozo.android.storage.SdkStorage;
import com.valvozo.android.storage.UserProfile;
import ads.display.HttpRequester;
import ads.display.InstanceProvider;
import ads.display.NetworkScanner;
import ads.display.TaskDispatcher;

/**
 * Provides the graph's SdkRequestManager from ColorTvSdkModule.
 */
final class ProvideSdkRequestManagerFactory implements InstanceProvider<SdkRequestManager> {
    private final ColorTvSdkModule module;
    private final InstanceProvider<SdkStorage> storage;
    private final InstanceProvider<CrashStorage> crashStore;
    private final InstanceProvider<ApiClient> apiClient;
    private final InstanceProvider<TaskDispatcher> scheduler;
    private final InstanceProvider<NetworkScanner> networkScanner;
    private final InstanceProvider<UserProfile> userProfile;
    private final InstanceProvider<HttpRequester> httpRequester;

    private ProvideSdkRequestManagerFactory(ColorTvSdkModule module, InstanceProvider<SdkStorage> storage, InstanceProvider<CrashStorage> crashStore, InstanceProvider<ApiClient> apiClient, InstanceProvider<TaskDispatcher> scheduler, InstanceProvider<NetworkScanner> networkScanner, InstanceProvider<UserProfile> userProfile, InstanceProvider<HttpRequester> httpRequester) {
        this.module = module;
        this.storage = storage;
        this.crashStore = crashStore;
        this.apiClient = apiClient;
        this.scheduler = scheduler;
        this.networkScanner = networkScanner;
        this.userProfile = userProfile;
        this.httpRequester = httpRequester;
    }

    /**
     * Keeps the seven providers unresolved, so none of them is called until get().
     */
    static InstanceProvider<SdkRequestManager> create(ColorTvSdkModule module, InstanceProvider<SdkStorage> storage, InstanceProvider<CrashStorage> crashStore, InstanceProvider<ApiClient> apiClient, InstanceProvider<TaskDispatcher> scheduler, InstanceProvider<NetworkScanner> networkScanner, InstanceProvider<UserProfile> userProfile, InstanceProvider<HttpRequester> httpRequester) {
        return new ProvideSdkRequestManagerFactory(module, storage, crashStore, apiClient, scheduler, networkScanner, userProfile, httpRequester);
    }

    @Override
    public SdkRequestManager get() {
        // Resolves storage, crash store, client, dispatcher, scanner, profile and requester in
        // that order before the module call; if any get() throws, no manager is built.
        return module.provideSdkRequestManager(storage.get(), crashStore.get(), apiClient.get(), scheduler.get(), networkScanner.get(), userProfile.get(), httpRequester.get());
    }
}
