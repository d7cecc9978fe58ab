/*
 * Starts the app under Robolectric with native graphics, makes the page's splash-clearing bridge
 * call by hand, and reports what ends up on screen. start() drives the run: it idles the main
 * looper so posted UI work lands, prints the visible view tree, draws the decor view into a 1080
 * by 1920 bitmap saved as PNG, then prints one row per navbar adapter item. print() is the
 * recursive walker used for both dumps. Nothing is asserted, so the printed output and the image
 * are the only result.
 */
package com.bravimex.webapp.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): Robolectric creates the manifest's WebAppApplication and starts its
 * launcher WebAppActivity; this prints what the screen shows and writes target/screenshot.png.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The user allows the storage permission that the app asks for
        TestApp app = new TestApp();
        WebAppActivity activity = app.activity;
        // index.html's part (Robolectric's WebView runs no JavaScript): on load it clears the splash
        app.bridge().clearSplash();
        // Runs the work that the bridge call and the activity's start posted to the main thread,
        // so the printed tree includes it.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getTitle() + " ===");
        print(root, "");
        // The decor view is not attached to a real display, so it is measured and laid out by hand
        // at a fixed 1080 by 1920 before drawing; unmeasured views would draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ListView navbar = activity.findViewById(R.id.lv_items);
        System.out.println("Navbar items:");
        // The null check skips the dump when the layout has no lv_items list. Each row is
        // requested from the adapter with a null convertView, so a new row view is built just for
        // printing.
        for (int i = 0; navbar != null && i < navbar.getAdapter().getCount(); i++)
            print(navbar.getAdapter().getView(i, null, navbar), "  ");
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints one line per visible view: its class name, its resource entry name when it has an id,
     * quoted text for a non-empty TextView and the last loaded URL for a WebView. It then recurses
     * into the children, indented two spaces deeper. An invisible or gone view returns at once, so
     * its whole subtree is left out.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID)
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            line += " \"" + ((TextView) view).getText() + "\"";
        if (view instanceof WebView)
            line += " url=" + Shadows.shadowOf((WebView) view).getLastLoadedUrl();
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
