// Stand-in for the TapIt SDK (not served): an empty banner view; every request reports an error
// (no fill) to its listener on the main thread.
package com.tapit.advertising;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TapItBannerAdView extends View {
    private BannerAdListener listener;

    public TapItBannerAdView(Context context) {
        super(context);
    }

    public interface BannerAdListener {
        void onReceiveBannerAd(TapItBannerAdView view);

        void onBannerAdError(TapItBannerAdView view, String error);

        void onBannerAdFullscreen(TapItBannerAdView view);

        void onBannerAdDismissFullscreen(TapItBannerAdView view);

        void onBannerAdLeaveApplication(TapItBannerAdView view);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void startRequestingAds(TapItAdRequest request) {
        final TapItBannerAdView view = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onBannerAdError(view, "No fill");
            }
        });
    }
}
