package ads.display;

import android.content.Context;

/**
 * Cached videos of video ads.
 */
public class LongVideoCache extends VideoCache {
    public LongVideoCache(Context context) {
        super(context, "color_tv_videos");
    }
}
