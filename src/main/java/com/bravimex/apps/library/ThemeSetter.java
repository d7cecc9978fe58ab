package com.bravimex.apps.library;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Description: Applies the app's theme colour to the window, the status and navigation bars and the
 * action bar. The setTheme* methods must be called before super.onCreate().
 * Package: com.bravimex.apps.library
 */
public class ThemeSetter {

    // A colour is "light" (and needs a dark foreground) above this perceived brightness, 0-255
    private static final int LIGHT_THRESHOLD = 160;

    public static void setThemeFullscreenTV(Activity activity, String color) {
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setThemeFullscreen(Activity activity, String color) {
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setNavAndStatusBar(activity, color);
    }

    public static void setThemeNoTitlebar(Activity activity, String color) {
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        setNavAndStatusBar(activity, color);
    }

    /**
     * @param color "#rrggbb"
     * @return The colour at 80% of its brightness, as "#rrggbb"
     */
    public static String darkenColor(String color) {
        int c = Color.parseColor(color);
        int r = Color.red(c) * 8 / 10, g = Color.green(c) * 8 / 10, b = Color.blue(c) * 8 / 10;
        return String.format("#%02x%02x%02x", r, g, b);
    }

    /**
     * @return True when text and icons on this background colour should be dark
     */
    public static boolean getForegroundDark(String color) {
        int c = Color.parseColor(color);
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 > LIGHT_THRESHOLD;
    }

    /**
     * @return The foreground colour for this background, "#000000" or "#ffffff"
     */
    public static String getForeground(String color) {
        return getForegroundDark(color) ? "#000000" : "#ffffff";
    }

    public static void setActionBar(AppCompatActivity activity, String color) {
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null)
            bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
    }

    public static void setNavAndStatusBar(Activity activity, String color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(darkenColor(color)));
            window.setNavigationBarColor(Color.parseColor(darkenColor(color)));
        }
    }
}
