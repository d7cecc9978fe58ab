// Stand-in for the MobFox SDK (not served): the callbacks of a banner.
package com.mobfox.sdk.bannerads;

import android.view.View;

public interface BannerListener {
    void onBannerLoaded(View banner);

    void onBannerClosed(View banner);

    void onBannerError(View banner, Exception e);

    void onBannerClicked(View banner);

    void onBannerFinished();

    void onNoFill(View banner);
}
