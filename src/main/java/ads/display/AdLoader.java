package ads.display;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Checks that an engagement response can be shown: exactly one ad, with an image.
 */
public class AdLoader {
    private AdItem.Ad ad;

    public AdLoader(Activity activity) {
    }

    /**
     * @throws IllegalArgumentException when the response has no single ad with an image
     */
    public void load(AdItem adItem) {
        try {
            ad = adItem.getAd();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Not one engagement ad", e);
        }
        if (TextUtils.isEmpty(ad.getImageUrl())) {
            throw new IllegalArgumentException("The engagement ad has no image");
        }
    }

    public AdItem.Ad getAd() {
        return ad;
    }
}
