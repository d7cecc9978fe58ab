/*
 * Adapts ColorTvSdkModule to InstanceProvider. Each get call asks the module again, so whether
 * callers share one UserProfile is decided by provideUserProfile, not here.
 */
package com.valvozo.android;

import com.valvozo.android.storage.UserProfile;
import ads.display.InstanceProvider;

/**
 * Provides the graph's UserProfile from ColorTvSdkModule.
 */
final class ProvideUserProfileFactory implements InstanceProvider<UserProfile> {
    private final ColorTvSdkModule module;

    private ProvideUserProfileFactory(ColorTvSdkModule module) {
        this.module = module;
    }

    static InstanceProvider<UserProfile> create(ColorTvSdkModule module) {
        return new ProvideUserProfileFactory(module);
    }

    @Override
    public UserProfile get() {
        return module.provideUserProfile();
    }
}
