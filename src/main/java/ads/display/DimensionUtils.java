package ads.display;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts the server's sizes (dp) to pixels, and scales layout sizes made for a 1920 px wide
 * screen to this one.
 */
public class DimensionUtils {
    private static final int DESIGN_WIDTH = 1920;

    public static int toPixels(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int scale(int size) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return size * Math.max(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
    }
}
