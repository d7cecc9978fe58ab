package ads.display;

import com.valvozo.android.ColorTvError;

/**
 * The result of loading an ad's VAST chain.
 */
public interface VastCallback {
    void onAdLoaded(AdItem adItem);

    void onAdFailed(ColorTvError.ErrorCode code, String message);
}
