/*
 * Robolectric tests that drive the app's web shell through a TestApp helper and check what reaches
 * the page or the device. Each test builds a fresh TestApp, acts on its activity or bridge, and
 * then checks the last URL loaded into the web view, the activity's saved preferences, its views
 * or the next activity it started. Bridge calls and activity results that post work to the main
 * thread are followed by ShadowLooper.idleMainLooper before asserting. Tests that need a TV or a
 * gamepad change the system services before building the TestApp, so the shell sees them when it
 * starts.
 */
package com.bravimex.webapp.core;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.apps.library.HeliosHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void startLoadsThePageWithTheBridgeNavbarAndBannerInTheExternalFolder() {
        TestApp app = new TestApp();
        assertEquals("file:///android_asset/html5/index.html", app.lastUrl());
        // The initial folder path is saved to the "prefs" file, and its cache subfolder is created
        // on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Musical Kittens").getPath(),
                app.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("init_folder_path", null));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Musical Kittens/cache").isDirectory());
        assertEquals("2.1.1", app.bridge().getAppVersion());
        ListView navbar = app.activity.findViewById(R.id.lv_items);
        // A shell whose page has added no items shows four built-in navbar entries.
        assertEquals(4, navbar.getAdapter().getCount());
        RelativeLayout ads = app.activity.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // On a phone the ad container holds one banner view.
        assertEquals(1, ads.getChildCount());
        // Only the app's own pages stay in the web view, which holds the bridge; a link elsewhere opens outside
        WebViewClient client = app.web().getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(null, "file:///android_asset/html5/help.html"));
        assertTrue(client.shouldOverrideUrlLoading(null, "https://www.example.com/"));
        // The outside link is handed to another activity with the URL as its data.
        assertEquals("https://www.example.com/", Shadows.shadowOf(app.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deniedStorageKeepsTheFolderInternal() {
        // With storage denied, the saved folder is the app's internal files directory instead of
        // the external one in the first test.
        TestApp app = new TestApp(null, false);
        assertEquals(app.activity.getFilesDir().getPath(),
                app.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("init_folder_path", null));
    }

    @Test
    public void tvDeviceGetsTheSidebarLayoutAndNoBanner() {
        UiModeManager ui = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // The UI mode must be set before TestApp is built, since the shell reads it when it
        // starts.
        Shadows.shadowOf(ui).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        TestApp app = new TestApp();
        assertTrue(app.bridge().getIsTvDevice());
        assertNotNull(app.activity.findViewById(R.id.sidebar_frame));
        // On TV the ad container stays empty, unlike the single banner on a phone.
        assertEquals(0, ((RelativeLayout) app.activity.findViewById(R.id.ad_container)).getChildCount());
        assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // On TV, MENU shows the sidebar and BACK hides it again.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.sidebar_frame).getVisibility());
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, app.activity.findViewById(R.id.sidebar_frame).getVisibility());
    }

    @Test
    public void lifecycleAndActivityResultsReachThePage() {
        TestApp app = new TestApp();
        // Each lifecycle step reaches the page as a javascript call.
        app.controller.pause();
        assertEquals("javascript:onPause()", app.lastUrl());
        app.controller.resume();
        assertEquals("javascript:onResume()", app.lastUrl());
        Intent result = new Intent().putExtra(Intent.EXTRA_TEXT, "Sent!");
        app.activity.onActivityResult(HeliosHelper.REQUEST_FILEBROWSER_SAVE_AS, Activity.RESULT_OK, result);
        // The toast is posted to the main thread, so the looper is idled before it is read.
        ShadowLooper.idleMainLooper();
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.wac_custom_toast_text);
        assertEquals("Sent!", text.getText().toString());
    }

    @Test
    public void backClosesTheOpenDrawerElseGoesToThePage() {
        TestApp app = new TestApp();
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With no drawer open, BACK and MENU go to the page.
        assertEquals("javascript:interfaceBackPress()", app.lastUrl());
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("javascript:toggleToolbar()", app.lastUrl());
        DrawerLayout drawer = app.activity.findViewById(R.id.drawer_layout);
        View navbar = app.activity.findViewById(R.id.navbarFragment);
        drawer.openDrawer(navbar, false);
        // With the drawer open, BACK closes it instead; the last URL is still the earlier
        // toggleToolbar, so no back press reached the page.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:toggleToolbar()", app.lastUrl());
    }

    @Test
    public void gamepadButtonsGoToThePageOncePerPress() {
        // Registers device id 7 as a gamepad and joystick, so key events carrying that id count as
        // pad input, and the page receives the id as '7'.
        InputDevice pad = new InputDevice.Builder().setId(7).setName("pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        InputManager input = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
        Shadows.shadowOf(input).addInputDevice(pad);
        TestApp app = new TestApp();
        app.activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 7));
        assertEquals("javascript:gamepadDown('up','7')", app.lastUrl());
        app.bridge().log("held");
        // A second ACTION_DOWN while the key is held must not produce a new gamepadDown; only the
        // ACTION_UP that follows does.
        app.activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 7));
        assertEquals("javascript:gamepadDown('up','7')", app.lastUrl());
        app.activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 7));
        assertEquals("javascript:gamepadUp('up','7')", app.lastUrl());
        app.activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7));
        assertEquals("javascript:gamepadDown('a','7')", app.lastUrl());
    }

    /**
     * Builds an event carrying a device id and the gamepad source, which the two-argument KeyEvent
     * constructor cannot set.
     */
    private static KeyEvent key(int action, int code, int deviceId) {
        return new KeyEvent(0, 0, action, code, 0, 0, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }

    @Test
    public void navbarItemsFromThePageAndShareApp() {
        TestApp app = new TestApp();
        app.bridge().addNavbarItem("Songs", "play", "#ff0000", "songs");
        ShadowLooper.idleMainLooper();
        ListView navbar = app.activity.findViewById(R.id.lv_items);
        // The page's item raises the count from four to five and takes position 0, ahead of the
        // built-in entries.
        assertEquals(5, navbar.getAdapter().getCount());
        navbar.performItemClick(null, 0, 0);
        assertEquals("javascript:navItemSelection('Songs','songs')", app.lastUrl());
        // Position 1, the first built-in entry, shares the app as an ACTION_SEND with the store
        // link as text.
        navbar.performItemClick(null, 1, 1);
        Intent share = Shadows.shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://store.vendor.example/musical-kittens.html", share.getStringExtra(Intent.EXTRA_TEXT));
        app.bridge().clearNavbar();
        ShadowLooper.idleMainLooper();
        // Clearing removes only the page's items, so the count returns to the four built-in ones.
        assertEquals(4, ((ListView) app.activity.findViewById(R.id.lv_items)).getAdapter().getCount());
    }

    @Test
    public void toolbarItemsTitleAndThemeFromThePage() {
        TestApp app = new TestApp();
        app.bridge().addToolbarItem("Save", "save", "save", false);
        app.bridge().setTitle("Song Book");
        app.bridge().setTheme("#3366cc");
        ShadowLooper.idleMainLooper();
        // The title shows in the action bar, and the theme colour is saved to preferences as
        // given.
        assertEquals("Song Book", app.activity.getSupportActionBar().getTitle());
        assertEquals("#3366cc", app.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("app_theme", null));
        WebView banner = (WebView) ((RelativeLayout) app.activity.findViewById(R.id.ad_container)).getChildAt(0);
        // The expected colour is each channel of #3366cc times 0.8, rounded down: 0x33 = 51 gives
        // 40 = 0x28, 0x66 = 102 gives 81 = 0x51, 0xcc = 204 gives 163 = 0xa3.
        assertTrue(Shadows.shadowOf(banner).getLastLoadedUrl().contains("bc=2851a3")); // the darkened theme
        app.activity.onOptionsItemSelected(new RoboMenuItem(app.activity).setTitle("Save"));
        assertEquals("javascript:toolbarItemSelected('Save','save')", app.lastUrl());
    }

    @Test
    public void splashShowsAndClearsWithTheRatePromptOnTheFifthRun() {
        WebAppApplication application = (WebAppApplication) RuntimeEnvironment.getApplication();
        // With the application the runner has already created as the first run, these four
        // onCreate calls (runs 2 to 5) make this the fifth run.
        for (int run = 2; run <= 5; run++)
            application.onCreate();
        TestApp app = new TestApp();
        app.bridge().showSplash("Tuning up");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.rlSplashScreen).getVisibility());
        assertEquals("Tuning up", ((TextView) app.activity.findViewById(R.id.tvSplashLoading)).getText().toString());
        app.bridge().clearSplash();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, app.activity.findViewById(R.id.rlSplashScreen).getVisibility());
        // Clearing the splash on the fifth run brings up the rate prompt; its positive button
        // opens the store page.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://store.vendor.example/musical-kittens.html",
                Shadows.shadowOf(app.activity).getNextStartedActivity().getDataString());
    }
}
