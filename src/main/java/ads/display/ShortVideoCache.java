package ads.display;

import android.content.Context;

/**
 * Cached preview clips of recommendation cards.
 */
public class ShortVideoCache extends VideoCache {
    public ShortVideoCache(Context context) {
        super(context, "color_tv_previews");
    }
}
