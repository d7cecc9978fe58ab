package ads.display;

import android.util.Log;

/**
 * The SDK's log, under one tag. Debug lines are written only in debug mode.
 */
public class Logger {
    private static final String TAG = "ColorTvSdk";

    public static void debug(String message) {
        if (com.valvozo.android.ColorTvSdk.isDebugMode()) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
