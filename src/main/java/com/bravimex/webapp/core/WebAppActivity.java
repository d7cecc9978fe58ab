/*
 * Hosts a single-page web app in a web view and connects it to native features: ads, premium
 * upgrades, a navigation menu, Facebook login state, audio focus and gamepad or TV-remote input.
 * Startup runs in two stages. onCreate picks the theme, reads any launch file, creates the premium
 * helper and works out the data folder, asking for storage permission if needed. It then calls
 * finishInit, either directly or later from the permission dialog or onRequestPermissionsResult,
 * and finishInit builds the views, the JavaScript bridge and the ads, then loads the page. The
 * platform string picks the view: "3" uses an Amazon WebView and any other value uses
 * CustomWebView. Native code calls into the page by loading javascript: URLs through
 * loadUrlToWebview, which does nothing until finishInit has created a view; key and motion events
 * go to an open menu first, otherwise they become gamepadDown and gamepadUp calls in the page.
 */
package com.bravimex.webapp.core;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.webkit.AmazonWebKitFactories;
import com.amazon.android.webkit.AmazonWebKitFactory;
import com.amazon.android.webkit.AmazonWebSettings;
import com.amazon.android.webkit.AmazonWebView;
import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.bravimex.apps.library.BannerAdHelper;
import com.bravimex.apps.library.FanmailHelper;
import com.bravimex.apps.library.IconSetter;
import com.bravimex.apps.library.InterstitialHelper;
import com.bravimex.apps.library.LaunchFileHelper;
import com.bravimex.apps.library.NavbarFragment;
import com.bravimex.apps.library.NavbarItem;
import com.bravimex.apps.library.ThemeSetter;
import com.pelvivia.apeappsbillinglibrary.PremiumHelper;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.appcoins.util;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The native side of the web app: the page reaches it through WebAppInterface, registered as
 * "Android", and it answers by loading javascript: calls into the page.
 */
public class WebAppActivity extends AppCompatActivity {

    /**
     * Set to true in finishInit when the layout has a sidebar_frame; toggleNavbar and the menu
     * listener then show or hide that frame instead of using the drawer.
     */
    boolean usingSidebar = false;

    /**
     * finishInit creates only one of these two views: the Amazon one on platform "3" and the
     * custom WebView otherwise. Both stay null until then, so every caller checks for null or goes
     * through loadUrlToWebview.
     */
    private CustomWebView wvMain;
    private AmazonWebView awvMain;
    private FrameLayout sidebarHolder;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavbarFragment navbarFragment;
    private AnalyticsHelper analyticsHelper;
    private InterstitialHelper interstitialHelper;
    private BannerAdHelper bannerAdHelper;
    private PremiumHelper premiumHelper;

    /**
     * Bridge object the page sees as "Android"; it is null until finishInit runs, so each
     * lifecycle forward and the camera result check it first.
     */
    private WebAppInterface webAppInterface;

    /**
     * Request codes that onRequestPermissionsResult matches; a storage result finishes
     * initialization, and a granted camera result reopens the image picker.
     */
    public static final int PERMISSION_REQUEST_STORAGE = 141;
    public static final int PERMISSION_REQUEST_CAMERA = 142;

    /**
     * Set only by lockOrientation during onCreate, before finishInit reads it in
     * setBannerVisibility.
     */
    private boolean isLandscape = false;
    private boolean isTvDevice = false;
    /**
     * Updated both by the focus listener and by gainMusicFocus and loseAudioFocus; exposed through
     * getHadAudioFocus.
     */
    private boolean hasAudioFocus = false;

    /**
     * Static, so the Amazon WebKit factory is initialized once per process; activity instances
     * created later only fetch the default factory.
     */
    private static boolean sFactoryInit = false;
    private AmazonWebKitFactory factory = null;

    private boolean appIsInit = false;
    /**
     * Set when the launch intent carries an "amk" file and cleared in the same onCreate once the
     * file has been handed to premiumHelper.
     */
    private boolean launchedWithLicenseKey = false;

    private Toolbar tBar;
    private ApeAppsPromotion apeAppsPromotion;
    private WebAppApplication application;

    /**
     * Items that onCreateOptionsMenu turns into menu entries each time the menu is rebuilt;
     * onOptionsItemSelected finds the tapped item again by its name.
     */
    private ArrayList<WacToolbarItem> toolbarItems;

    /**
     * Hex color whose brightness, through ThemeSetter.getForegroundDark, decides whether toolbar
     * icons are tinted black or white.
     */
    public String currentThemeColor = "#333333";

    /**
     * appFolder is the data folder that finishInit settles on after its fallbacks; launchFile is
     * the file the app was opened with, passed to the bridge and dropped by clearLaunchFile.
     */
    private File appFolder;
    private File launchFile;

    /**
     * Rebuilt by setGamepadId on each resume: device ids of controllers and of remotes, plus
     * latched direction state for each controller, keyed by device id.
     */
    private TreeMap<Integer, JoystickStates> joystickMap;
    private ArrayList<Integer> gameControllers;
    private ArrayList<Integer> gameRemotes;

    /**
     * An axis value must go beyond this to count as pressed. For example, an X value of -0.5
     * presses left, while -0.4 does not, nor does it release a held left any sooner than -0.2
     * would.
     */
    private static final float JOYSTICK_SENSITIVITY = 0.45f;

    private AudioManager audioManager;

    /**
     * True until clearSplash runs for the first time, so the rating, update and store prompts
     * appear at most once per activity instance.
     */
    private boolean initialClear = true;

    /**
     * A transient loss only clears the flag and keeps the listener registered, so a later
     * AUDIOFOCUS_GAIN sets it back. A permanent loss also abandons focus, so getting focus back
     * needs a new gainMusicFocus call.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                hasAudioFocus = false;
                Log.d(getString(R.string.app_name), "Lost audio focus");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                hasAudioFocus = true;
                Log.d(getString(R.string.app_name), "Gained audio focus");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                audioManager.abandonAudioFocus(afChangeListener);
                hasAudioFocus = false;
                Log.d(getString(R.string.app_name), "Lost audio focus");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The wallet helper gets its context before launchPOA asks whether a wallet is installed.
        setApplicationContextSDK();
        launchPOA();

        SharedPreferences app_preferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Saved theme color; black when none has been saved yet.
        String appTheme = app_preferences.getString("app_theme", "#000000");

        // TV detection relies on the UI mode type alone; it decides the theme, layout, analytics
        // labels, menu behaviour and whether banners are shown.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            isTvDevice = true;
            Log.d(getString(R.string.app_name), "TV Device detected");
        }

        // The theme is chosen before super.onCreate and setContentView, so it is in place when the
        // layout inflates. TV always gets the fullscreen TV theme, and other devices go fullscreen
        // only when hide_statusbar is "1".
        if (getIsTvDevice()) {
            ThemeSetter.setThemeFullscreenTV(this, appTheme);
        } else {
            if (getString(R.string.hide_statusbar).contentEquals("1")) {
                ThemeSetter.setThemeFullscreen(this, appTheme);
            } else {
                ThemeSetter.setThemeNoTitlebar(this, appTheme);
            }
        }

        super.onCreate(savedInstanceState);

        // A launch file with the "amk" extension is treated as a premium license key and is not
        // kept as launchFile; any other file is kept and later passed to the bridge in finishInit.
        LaunchFileHelper.FileInformationHolder launchInfo = LaunchFileHelper.getFileFromIntent(this, getIntent());

        if (launchInfo.hasFile) {
            if (launchInfo.ext.contentEquals("amk")) {
                Log.d(getString(R.string.app_name), "Premium Upgrade Key Detected!");
                launchedWithLicenseKey = true;
            } else {
                launchFile = launchInfo.file;
            }
        }

        application = (WebAppApplication) getApplication();
        apeAppsPromotion = application.getApeAppsPromotion();
        analyticsHelper = application.getAnalyticsHelper();

        // Analytics run only when run_from_server is "0". The supplemental screen is sent only
        // when its id resource is something other than "0".
        if (getString(R.string.run_from_server).contentEquals("0")) {
            analyticsHelper.trackInstall(apeAppsPromotion.getMarketName());

            if (isTvDevice) {
                analyticsHelper.trackEvent("TV App", "Opened", getString(R.string.app_name), true);
                analyticsHelper.trackScreen("Web App Core v" + getString(R.string.web_app_core) + " for Android TV", true);
            } else {
                analyticsHelper.trackScreen("Web App Core v" + getString(R.string.web_app_core) + " for Android", true);
            }

            if (!getString(R.string.supplemental_analytics_id).contentEquals("0")) {
                analyticsHelper.trackCustomScreen(getString(R.string.supplemental_analytics_id), getString(R.string.app_name));
            }
        }

        if (isTvDevice) {
            setContentView(R.layout.wac_activity_tv);
        } else {
            setContentView(R.layout.wac_activity);
        }

        String platform = apeAppsPromotion.getPlatform();

        // The market id is needed by the license-key handling further down; the remaining ids
        // configure the store purchase flows inside PremiumHelper.
        String id = getString(R.string.ape_market_id);
        String paypal = getString(R.string.paypal_id);
        String gplaySub = getString(R.string.gplay_sub_id);
        String gplayPremiumSku = getString(R.string.gplay_premium_sku);
        String amazonPremiumSKU = getString(R.string.amazon_premium_sku);

        toolbarItems = new ArrayList<>();

        // Created here, ahead of the folder decision, so that the license key below and the
        // upgrade callback can use it while finishInit may still be waiting on the storage prompt.
        premiumHelper = new PremiumHelper(this, platform, paypal, gplaySub, gplayPremiumSku, amazonPremiumSKU);
        premiumHelper.setOnPremiumUpgradedListener(new PremiumHelper.onPremiumUpgradedListener() {
            @Override
            public void onPremiumUpgraded(String marketplace) {
                completePremiumUpgrade(marketplace);
            }
        });

        premiumHelper.onCreate();

        tBar = null;

        // Fixes the screen to its current orientation and sets isLandscape, which finishInit reads
        // later.
        lockOrientation();

        // Makes the hardware volume keys adjust the music stream, the same stream gainMusicFocus
        // requests.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (launchedWithLicenseKey) {
            launchedWithLicenseKey = false;
            premiumHelper.handleLicenseKeyFile(launchInfo.file, id, getString(R.string.app_name));
        }

        // Once finishInit has saved folder paths, later launches reuse them and skip the storage
        // prompt entirely; the "0" default marks a path that was never saved.
        boolean hasInitFolder = app_preferences.getBoolean("has_init_folder", false);

        String initFolderPath = app_preferences.getString("init_folder_path", "0");
        String initCachePath = app_preferences.getString("init_cache_path", "0");

        if (hasInitFolder && !initFolderPath.contentEquals("0") && !initCachePath.contentEquals("0")) {
            Log.d("Web App Core", "Already has init folder!");
            finishInit(initFolderPath, initCachePath, appTheme);
        } else {
            // When use_external_storage is "0", data lives in the internal files dir with a
            // "cache" subfolder and no permission is asked for.
            if (getString(R.string.use_external_storage).contentEquals("0")) {
                Log.d("Web App Core", "Not using external storage!");
                String finalAppFolderLocation = getFilesDir().getPath();
                String cacheFolderLocation = finalAppFolderLocation + "/cache";
                finishInit(finalAppFolderLocation, cacheFolderLocation, appTheme);
            } else {
                String finalAppFolderLocation;
                String cacheFolderLocation;
                // On Android 6.0 and later, write access is a runtime permission. If it is
                // missing, onCreate returns early, and finishInit then runs from a dialog button
                // or from onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.d("Web App Core", "Requesting Permission!");
                    int permissionCheck = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.d("Web App Core", "No Permission!");

                        // The rationale dialog appears only after the user has already refused
                        // once; its buttons decide what happens next.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("External Storage");
                            builder.setCancelable(true);

                            // Ok only starts the system request; the answer arrives in
                            // onRequestPermissionsResult, which calls finishInit.
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
                                }
                            });
                            // Deny and cancelling the dialog both finish initialization in the
                            // internal files dir, as if the permission had been refused.
                            builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String appTheme = getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("app_theme", "#000000");

                                    String finalAppFolderLocation = getFilesDir().getPath();
                                    String cacheFolderLocation = finalAppFolderLocation + "/cache";
                                    finishInit(finalAppFolderLocation, cacheFolderLocation, appTheme);
                                }
                            });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    String appTheme = getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("app_theme", "#000000");

                                    String finalAppFolderLocation = getFilesDir().getPath();
                                    String cacheFolderLocation = finalAppFolderLocation + "/cache";
                                    finishInit(finalAppFolderLocation, cacheFolderLocation, appTheme);
                                }
                            });

                            // With use_docs_folder set to "1" the message names a Documents
                            // subfolder. For example, the app name "My Game" gives
                            // /storage/Documents/My Game/.
                            String docSeperator = "/";
                            if (getString(R.string.use_docs_folder).contentEquals("1")) {
                                docSeperator = "/Documents/";
                            }

                            String noticeMessage = getString(R.string.app_name) + " is about to request permission to access your device external storage.  " +
                                    "This is done to retain your saved files and progress.  " +
                                    "The app can still run without this permission and will save its data internally, " +
                                    "but you run the risk of losing saved data if it exceeds the apps internal storage quota.  " +
                                    "If you accept, " + getString(R.string.app_name) +
                                    " will only access and store data in the /storage" + docSeperator + getString(R.string.app_name) + "/ directory on your device.";
                            builder.setMessage(noticeMessage);
                            AlertDialog alert = builder.create();
                            alert.show();
                            // Returning leaves initialization unfinished until the user answers
                            // the dialog.
                            return;
                        } else {
                            // No rationale is needed, so the request goes straight to the system;
                            // returning leaves finishInit to the result callback.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
                            return;
                        }
                    } else {
                        Log.d("Web App Core", "Permission Granted!");
                        String docSeperator = "/";
                        if (getString(R.string.use_docs_folder).contentEquals("1")) {
                            docSeperator = "/Documents/";
                        }
                        // The default folder is the external storage root plus an optional
                        // Documents segment plus the app name, for example
                        // <root>/Documents/<name>. A saved custom_app_folder_location takes its
                        // place when present.
                        String appFolderLocation = Environment.getExternalStorageDirectory() + docSeperator + getString(R.string.app_name);

                        finalAppFolderLocation = app_preferences.getString("custom_app_folder_location", appFolderLocation);
                        cacheFolderLocation = finalAppFolderLocation + "/cache";
                    }
                } else {
                    // Before Android 6.0, storage permission is granted at install time, so the
                    // external folder is used without asking.
                    Log.d("Web App Core", "Old Android version!");
                    String docSeperator = "/";
                    if (getString(R.string.use_docs_folder).contentEquals("1")) {
                        docSeperator = "/Documents/";
                    }
                    String appFolderLocation = Environment.getExternalStorageDirectory() + docSeperator + getString(R.string.app_name);

                    finalAppFolderLocation = app_preferences.getString("custom_app_folder_location", appFolderLocation);
                    cacheFolderLocation = finalAppFolderLocation + "/cache";
                }

                Log.d("Web App Core", "skipping permissions");
                // Reached only on the permission-granted and pre-6.0 paths; the early returns
                // above skip it.
                finishInit(finalAppFolderLocation, cacheFolderLocation, appTheme);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("Web App Core", "onPermissionRequest");
        SharedPreferences app_preferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String appTheme = app_preferences.getString("app_theme", "#000000");

        // Storage: a grant uses the external folder or the saved custom location. A refusal, or an
        // empty result array from an interrupted request, falls back to internal storage, and
        // finishInit runs either way.
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE: {
                String finalAppFolderLocation;
                String cacheFolderLocation;

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String docSeperator = "/";
                    if (getString(R.string.use_docs_folder).contentEquals("1")) {
                        docSeperator = "/Documents/";
                    }
                    String appFolderLocation = Environment.getExternalStorageDirectory() + docSeperator + getString(R.string.app_name);

                    finalAppFolderLocation = app_preferences.getString("custom_app_folder_location", appFolderLocation);
                    cacheFolderLocation = finalAppFolderLocation + "/cache";
                } else {
                    finalAppFolderLocation = getFilesDir().getPath();
                    cacheFolderLocation = finalAppFolderLocation + "/cache";
                }
                finishInit(finalAppFolderLocation, cacheFolderLocation, appTheme);
                break;
            }
            // Camera: a grant reopens the image picker the page asked for; a refusal does nothing
            // further.
            case PERMISSION_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (webAppInterface != null)
                        webAppInterface.launchImagePicker();
                }
                break;
            }
        }
    }

    /**
     * Second stage of startup, run once the data folder is known. It builds the ad helpers, makes
     * sure the folders exist, saves the paths, sets up the toolbar and menus, creates the web view
     * and bridge, loads the page, wires up the drawer and decides on the banner.
     */
    private void finishInit(String appFolderLocation, String cacheFolderLocation, String appTheme) {
        Log.d("Web App Core", "finish init!");

        String platform;

        platform = apeAppsPromotion.getPlatform();

        String id = getString(R.string.ape_market_id);
        String admob = getString(R.string.admob_id);
        String admobPopup = getString(R.string.admob_interstitial);
        String mobfox = getString(R.string.mobfox_id);
        String amazon = getString(R.string.amazon_id);
        String facebookId = getString(R.string.facebook_id);
        String facebookInterstitial = getString(R.string.facebook_interstitial);
        String tapitBanner = getString(R.string.tapit_banner);
        String tapitInterstitial = getString(R.string.tapit_interstitial);
        // Only platforms "2" and "3" get a colortv id; any other platform passes "0".
        String colorTvId = "0";

        if (apeAppsPromotion.getPlatform().contentEquals("2")) {
            colorTvId = getString(R.string.colortv_gplay);
        }

        if (apeAppsPromotion.getPlatform().contentEquals("3")) {
            colorTvId = getString(R.string.colortv_amazon);
        }

        bannerAdHelper = new BannerAdHelper(this, platform, id, admob, mobfox, amazon, facebookId, tapitBanner);
        interstitialHelper = new InterstitialHelper(this, platform, mobfox, admobPopup, amazon, facebookInterstitial, tapitInterstitial, colorTvId);

        interstitialHelper.onCreate();

        // Marks that the second stage has started; onResume reads this flag.
        appIsInit = true;

        // If the chosen folder cannot be created, for example because the external path is
        // refused, the internal files dir is used and the cache path moves with it.
        appFolder = new File(appFolderLocation);
        if (!appFolder.exists())
            appFolder.mkdirs();

        if (!appFolder.exists()) {
            appFolder = getFilesDir();
            cacheFolderLocation = appFolder.getPath() + "/cache";
        }

        // The cache folder falls back to the system cache dir when its own path cannot be created.
        File cacheDir = new File(cacheFolderLocation);
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        if (!cacheDir.exists()) {
            cacheDir = getCacheDir();
            if (!cacheDir.exists())
                cacheDir.mkdirs();
        }

        // The folders actually in use, after the fallbacks, are saved so the next onCreate goes
        // straight to finishInit with them.
        SharedPreferences.Editor prefEdit = getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        prefEdit.putBoolean("has_init_folder", true);
        prefEdit.putString("init_folder_path", appFolder.getPath());
        prefEdit.putString("init_cache_path", cacheDir.getPath());
        prefEdit.apply();

        tBar = (Toolbar) findViewById(R.id.toolbarMain);

        // The toolbar becomes the action bar only on non-TV devices with use_toolbar set to "1";
        // in every other case it is hidden.
        if (!getIsTvDevice()) {
                if (getString(R.string.use_toolbar).contentEquals("1")) {
                    setSupportActionBar(tBar);
                } else {
                    if (tBar != null)
                        tBar.setVisibility(View.GONE);
                }
        } else {
            if (tBar != null)
                tBar.setVisibility(View.GONE);
        }

        // The support action bar is hidden straight away, whichever branch ran above.
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.hide();

        // A layout containing sidebar_frame uses an inline sidebar instead of the drawer; it
        // starts visible only when allow_inline_menu is "1".
        sidebarHolder = (FrameLayout) findViewById(R.id.sidebar_frame);
        if (sidebarHolder != null) {
            usingSidebar = true;

            if (getString(R.string.allow_inline_menu).contentEquals("1"))
                sidebarHolder.setVisibility(View.VISIBLE);
        }

        FrameLayout holder = (FrameLayout) findViewById(R.id.wvHolder);
        // Platform "3" renders through the Amazon WebKit factory; every other platform uses the
        // CustomWebView defined below.
        if (apeAppsPromotion.getPlatform().contentEquals("3")) {
            if (!sFactoryInit) {
                factory = AmazonWebKitFactories.getDefaultFactory();
                // When the factory reports that this is its render process, the activity stops
                // here, before any view, bridge or page exists.
                if (factory.isRenderProcess(this)) {
                    return;
                }

                factory.initialize(getApplicationContext());
                factory.getCookieManager().setAcceptCookie(true);
                sFactoryInit = true;
            } else {
                factory = AmazonWebKitFactories.getDefaultFactory();
            }

            awvMain = new AmazonWebView(this);

            final int FLAG_BLOCK_TAINTED_VIEWS = 0xFFFFFF;
            factory.initializeWebView(awvMain, FLAG_BLOCK_TAINTED_VIEWS, false, null);

            awvMain.getSettings().setJavaScriptEnabled(true);

            holder.addView(awvMain);
        } else {
            wvMain = new CustomWebView(this);

            holder.addView(wvMain);
        }

        adContainer = (RelativeLayout) findViewById(R.id.ad_container);

        // Views whose colors the bridge may change from the page; only the ad container is listed.
        ArrayList<View> themmableContainers = new ArrayList<View>();
        themmableContainers.add(adContainer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The navbar fragment is set up only if the layout has one. Its selection and Facebook
        // listeners feed the page through loadUrlToWebview.
        navbarFragment = (NavbarFragment) getSupportFragmentManager().findFragmentById(R.id.navbarFragment);
        if (navbarFragment != null) {
            navbarFragment.setNavItemSelected(navItemSelected);
            navbarFragment.initNavbar(getIsTvDevice(), getString(R.string.facebook_app_id), apeAppsPromotion);
            navbarFragment.setFacebookStatusListener(facebookStatusListener);
            navbarFragment.setNavbarFeatureImage(R.drawable.banner);
            // The premium entry is shown only when checkIfUpgradeAvailable finds a purchase route
            // for this platform.
            navbarFragment.setPremiumVisibility(checkIfUpgradeAvailable());

            // On platform "3", premium users also lose the sponsor entry; completePremiumUpgrade
            // does the same after a purchase.
            if (premiumHelper.getIsPremium() && apeAppsPromotion.getPlatform().contentEquals("3")) {
                navbarFragment.setSponsorVisibility(false);
            }

            if (getIsTvDevice())
                navbarFragment.getView().setBackgroundColor(Color.parseColor("#333333"));
            else
                navbarFragment.getView().setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Must run after lockOrientation has set isLandscape and after the navbar fragment has
        // been found.
        setBannerVisibility();

        // The bridge shares the same ad and premium helpers as the activity, so ads shown or
        // bought from the page and from the menu go through one set of objects.
        webAppInterface = new WebAppInterface(this, themmableContainers, appFolder, launchFile, interstitialHelper, premiumHelper, bannerAdHelper);

        // Both view types get the same settings: JavaScript, database and DOM storage, content and
        // file access, including from file URLs, plus an app cache pointed at the cache folder
        // chosen above.
        if (apeAppsPromotion.getPlatform().contentEquals("3")) {
            awvMain.addJavascriptInterface(webAppInterface, "Android");
            AmazonWebSettings webSettings = awvMain.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);

            webSettings.setAppCachePath(cacheDir.getAbsolutePath());
            webSettings.setAppCacheEnabled(true);

        } else {
            wvMain.addJavascriptInterface(webAppInterface, "Android");
            // Only the standard view gets MyWebViewClient, so only it keeps outside links out of
            // the app.
            wvMain.setWebViewClient(new MyWebViewClient());
            wvMain.setWebChromeClient(new MyWebChromeClient());

            WebSettings webSettings = wvMain.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);

            webSettings.setAppCachePath(cacheDir.getAbsolutePath());
            webSettings.setAppCacheEnabled(true);
        }

        // The bundled page is the default. With run_from_server set to "1", the URL is built from
        // the app name, lowercased with spaces turned into dashes; for example, "My Game" gives
        // app=my-game&android=1, plus &tv=1 on TV.
        String appUrl = "file:///android_asset/html5/index.html";

        if (getString(R.string.run_from_server).contentEquals("1")) {
            appUrl = "https://apps.example/webapps/app.php?app=" +
                    getString(R.string.app_name).toLowerCase().replace(" ", "-") + "&android=1";
            if (isTvDevice)
                appUrl += "&tv=1";
        }

        loadUrlToWebview(appUrl);

        // The drawer toggle exists only when the layout has a drawer; opening or closing the
        // drawer rebuilds the options menu.
        if (mDrawerLayout != null) {
            mDrawerToggle = new ActionBarDrawerToggle(
                    this,                  /* host Activity */
                    mDrawerLayout,         /* DrawerLayout object */
                    R.string.drawer_open,  /* "open drawer" description */
                    R.string.drawer_close  /* "close drawer" description */
            ) {

                /**
                 * Called when a drawer has settled in a completely closed state.
                 */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        invalidateOptionsMenu();
                }

                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        invalidateOptionsMenu();
                }
            };

            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }

        interstitialHelper.onCreate();

        // Banners are removed when the user is premium, or when demo_mode or disable_banners is
        // anything other than "N". Only a non-premium user with both set to "N" sees a banner, and
        // only on non-TV devices, blended with a darker shade of the theme color.
        if(premiumHelper.getIsPremium() || getString(R.string.demo_mode).contentEquals("N") == false ||
                getString(R.string.disable_banners).contentEquals("N") == false) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        } else{
            if (!isTvDevice)
            bannerAdHelper.showBannerAndBlend(adContainer, ThemeSetter.darkenColor(appTheme));
        }

        // Set last; until then gainMusicFocus and loseAudioFocus do nothing, which covers a pause
        // while the storage prompt is open.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // mDrawerToggle is still null here when finishInit is waiting on the storage prompt, hence
        // the null check.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are offered to the bridge, the navbar and the premium helper in turn; each
        // checks the request code itself.
        if (webAppInterface != null)
            webAppInterface.onActivityResult(requestCode, resultCode, data);
        if (navbarFragment != null)
            navbarFragment.onActivityResult(requestCode, resultCode, data);

        premiumHelper.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Input devices are rescanned on every resume, so a controller connected while paused is
        // picked up; the rescan also clears every latched direction.
        setGamepadId();

        if (bannerAdHelper != null)
            bannerAdHelper.onResume();
        if (interstitialHelper != null)
            interstitialHelper.onResume();
        if (premiumHelper != null)
            premiumHelper.onResume();
        if (appIsInit) {
        }

        if (webAppInterface != null)
            webAppInterface.onResume();

        // Tells the page that the app has resumed; nothing happens if the view does not exist yet.
        loadUrlToWebview("javascript:onResume()");
    }

    @Override
    public void onPause() {
        if (bannerAdHelper != null)
            bannerAdHelper.onPause();
        if (interstitialHelper != null)
            interstitialHelper.onPause();

        // The page is told about the pause before audio focus is given up and the bridge pauses.
        loadUrlToWebview("javascript:onPause()");
        loseAudioFocus();

        if (webAppInterface != null)
            webAppInterface.onPause();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (webAppInterface != null)
            webAppInterface.onStart();
    }

    @Override
    public void onStop() {
        if (webAppInterface != null)
            webAppInterface.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (webAppInterface != null)
            webAppInterface.onDestroy();
        if (bannerAdHelper != null)
            bannerAdHelper.onDestroy();
        premiumHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled;

        // Returns true, which makes the menu show, only when a list exists; an empty list still
        // returns true, giving an empty menu.
        if (toolbarItems == null) {
            handled = false;
        } else {
            for (WacToolbarItem item : toolbarItems) {
                MenuItem menuItem = menu.add(item.name);
                // Primary items get a tinted icon and show as actions when there is room;
                // secondary items are added as titles only and go to the overflow.
                if (!item.secondary) {
                    Drawable icn = getResources().getDrawable(item.icon);
                    // The icon tint contrasts with currentThemeColor: black on a light theme,
                    // white on a dark one.
                    if (ThemeSetter.getForegroundDark(currentThemeColor))
                        icn.setTint(Color.parseColor("#000000"));
                    else
                        icn.setTint(Color.parseColor("#ffffff"));
                    menuItem.setIcon(icn);
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Matching is by title, so every item with the tapped name triggers a call. For example,
        // name "Save" with tag "s" loads toolbarItemSelected('Save','s').
        for (WacToolbarItem wti : toolbarItems) {
            if (item.getTitle() != null && wti.name.contentEquals(item.getTitle().toString())) {
                if (wti.tag == null)
                    loadUrlToWebview("javascript:toolbarItemSelected('" + wti.name + "',null)");
                else
                    loadUrlToWebview("javascript:toolbarItemSelected('" + wti.name + "','" + wti.tag + "')");
            }
        }

        boolean handled;
        // The home button toggles the menu, whether that is the sidebar or the drawer.
        if (item.getItemId() == android.R.id.home) {
            toggleNavbar();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        boolean result;

        // While the sidebar or drawer is open, motion events get the default handling so the menu
        // can be navigated. Otherwise, stick movement from a registered controller is turned into
        // page calls.
        if (sidebarHolder != null && sidebarHolder.getVisibility() == View.VISIBLE) {
            result = super.onGenericMotionEvent(event);
        } else if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(navbarFragment.getView())) {
            result = super.onGenericMotionEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Only controllers found by setGamepadId are handled here; other devices fall
                // through to the default handling.
                for (int i : gameControllers)
                    if (i == event.getDeviceId()) {
                        Log.i(getString(R.string.app_name), "Thumbstick event from " + event.getSource());
                        return joystickMoved(event, i);
                    }
            }

            result = super.onGenericMotionEvent(event);
        }

        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean result;

        // With the sidebar showing, Back or gamepad B hides it; with the drawer open, they close
        // it. All other keys keep the default handling so the menu can be navigated.
        if (sidebarHolder != null && sidebarHolder.getVisibility() == View.VISIBLE) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
                sidebarHolder.setVisibility(View.GONE);
                return true;
            } else result = super.dispatchKeyEvent(event);
        } else if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(navbarFragment.getView())) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B)
                    && mDrawerLayout.isDrawerOpen(navbarFragment.getView())) {
                mDrawerLayout.closeDrawer(navbarFragment.getView());
                return true;
            } else result = super.dispatchKeyEvent(event);
        } else {
            Log.i(getString(R.string.app_name), "Key event from " + event.getSource());

            // Key repeats also arrive as ACTION_DOWN, so held D-pad keys rely on the latches in
            // gamepadDown to avoid sending the page duplicate presses.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // A controller key that gamepadDown maps is consumed. Unmapped keys such as Back
                // fall through to the remote loop and to the Back and Menu handling below.
                for (int i : gameControllers)
                    if (i == event.getDeviceId()) {
                        if (gamepadDown(event.getKeyCode(), i))
                            return true;
                    }

                // remoteHandled records that the device is a known remote, even when the key was
                // not mapped, so the rescan below is skipped for it.
                boolean remoteHandled = false;
                for (int i : gameRemotes) {
                    if (i == event.getDeviceId()) {
                        remoteHandled = true;
                        if (remoteDown(event.getKeyCode(), i))
                            return true;
                    }
                }

                // An event whose source is exactly D-pad plus keyboard, from a device not in
                // gameRemotes, triggers a rescan, picking up a remote attached since the last
                // resume.
                if (event.getSource() == (InputDevice.SOURCE_DPAD | InputDevice.SOURCE_KEYBOARD) && !remoteHandled) {
                    setGamepadId();
                    Log.i(getString(R.string.app_name), "Resetting gamepad ids");
                }

                // Back closes the drawer or the sidebar if one is open; otherwise it goes to the
                // page's interfaceBackPress and is always consumed, so the activity is never
                // finished here.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(navbarFragment.getView())) {
                        mDrawerLayout.closeDrawer(navbarFragment.getView());
                        return true;
                    } else if (sidebarHolder != null && sidebarHolder.getVisibility() == View.VISIBLE) {
                        sidebarHolder.setVisibility(View.GONE);
                        return true;
                    } else {
                        Log.d(getString(R.string.app_name), "Handling back press");

                        loadUrlToWebview("javascript:interfaceBackPress()");
                        return true;
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    if (getString(R.string.use_toolbar).contentEquals("1") && !getIsTvDevice()) {
                        loadUrlToWebview("javascript:toggleToolbar()");
                    } else
                        toggleNavbar();

                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // Releases mirror the presses: controller keys go to gamepadUp and remote keys to
                // remoteUp; anything unmapped reaches the default handling.
                for (int i : gameControllers)
                    if (i == event.getDeviceId()) {
                        if (gamepadUp(event.getKeyCode(), i))
                            return true;
                    }

                for (int i : gameRemotes)
                    if (i == event.getDeviceId()) {
                        if (remoteUp(event.getKeyCode(), i))
                            return true;
                    }
            }
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    private void setGamepadId() {
        // Fresh collections are made on every call, so devices that have gone away drop out and
        // every latched state starts released.
        gameControllers = new ArrayList<>();
        gameRemotes = new ArrayList<>();
        joystickMap = new TreeMap<>();

        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice dev = InputDevice.getDevice(deviceId);

            int sources = dev.getSources();

            Log.i(getString(R.string.app_name), "Detected input device " + sources);

            // Verify that the device has both gamepad buttons and control sticks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // A controller must report both gamepad and joystick source bits; a device with
                // only one of them is not added.
                int gamepadFlags = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
                if ((sources & gamepadFlags) == gamepadFlags) {
                    gameControllers.add(deviceId);
                    joystickMap.put(deviceId, new JoystickStates());

                }
            }

            // A remote must report both D-pad and keyboard source bits and a non-alphabetic
            // keyboard, which leaves full keyboards out.
            int remoteFlags = InputDevice.SOURCE_DPAD | InputDevice.SOURCE_KEYBOARD;
            if (((sources & remoteFlags) == remoteFlags) &&
                    dev.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
                gameRemotes.add(deviceId);
            }
        }
    }

    /**
     * Runs the page's gamepadDown on the UI thread, where the web view must be driven. For
     * example, button "a" on device 7 loads javascript:gamepadDown('a','7').
     */
    private void sendGamepadDown(final String button, final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrlToWebview("javascript:gamepadDown('" + button + "','" + id + "')");
            }
        });
    }

    /**
     * Release counterpart of sendGamepadDown, calling the page's gamepadUp with the same button
     * names.
     */
    private void sendGamepadUp(final String button, final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrlToWebview("javascript:gamepadUp('" + button + "','" + id + "')");
            }
        });
    }

    /**
     * Turns stick and trigger axes into press and release calls using latched flags, so the page
     * sees one down when an axis crosses the threshold and one up when it comes back. Each event
     * reports at most one change and then returns; an axis that crosses in the same event is
     * reported by a later move event while it stays past the threshold.
     */
    private boolean joystickMoved(MotionEvent event, int id) {
        if (joystickMap != null) {
            for (int i : gameControllers)
                if (i == event.getDeviceId()) {
                    // Left stick X: for example, a value of -0.6 with leftLeft clear sets the flag
                    // and sends "left" down. A later -0.2 with the flag set clears it and sends
                    // "left" up.
                    if (event.getAxisValue(MotionEvent.AXIS_X) < -JOYSTICK_SENSITIVITY) {
                        if (!joystickMap.get(i).leftLeft) {
                            joystickMap.get(i).leftLeft = true;
                            sendGamepadDown("left", Integer.toString(i));
                            return true;
                        }
                    } else if (joystickMap.get(i).leftLeft) {
                        joystickMap.get(i).leftLeft = false;
                        sendGamepadUp("left", Integer.toString(i));
                        return true;
                    }

                    if (event.getAxisValue(MotionEvent.AXIS_X) > JOYSTICK_SENSITIVITY) {
                        if (!joystickMap.get(i).leftRight) {
                            joystickMap.get(i).leftRight = true;
                            sendGamepadDown("right", Integer.toString(i));
                            return true;
                        }
                    } else if (joystickMap.get(i).leftRight) {
                        joystickMap.get(i).leftRight = false;
                        sendGamepadUp("right", Integer.toString(i));
                        return true;
                    }

                    // Negative Y is up on the stick; the same latching applies to both vertical
                    // directions.
                    if (event.getAxisValue(MotionEvent.AXIS_Y) < -JOYSTICK_SENSITIVITY) {
                        if (!joystickMap.get(i).leftUp) {
                            joystickMap.get(i).leftUp = true;
                            sendGamepadDown("up", Integer.toString(i));
                            return true;
                        }
                    } else if (joystickMap.get(i).leftUp) {
                        joystickMap.get(i).leftUp = false;
                        sendGamepadUp("up", Integer.toString(i));
                        return true;
                    }

                    if (event.getAxisValue(MotionEvent.AXIS_Y) > JOYSTICK_SENSITIVITY) {
                        if (!joystickMap.get(i).leftDown) {
                            joystickMap.get(i).leftDown = true;
                            sendGamepadDown("down", Integer.toString(i));
                            return true;
                        }
                    } else if (joystickMap.get(i).leftDown) {
                        joystickMap.get(i).leftDown = false;
                        sendGamepadUp("down", Integer.toString(i));
                        return true;
                    }

                    // Right Pad
                    if (event.getAxisValue(MotionEvent.AXIS_Z) < -JOYSTICK_SENSITIVITY) {
                        if (!joystickMap.get(i).rightLeft) {
                            joystickMap.get(i).rightLeft = true;
                            sendGamepadDown("rleft", Integer.toString(i));
                            return true;
                        }
                    } else if (joystickMap.get(i).rightLeft) {
                        joystickMap.get(i).rightLeft = false;
                        sendGamepadUp("rleft", Integer.toString(i));
                        return true;
                    }

                    if (event.getAxisValue(MotionEvent.AXIS_Z) > JOYSTICK_SENSITIVITY) {
                        if (!joystickMap.get(i).rightRight) {
                            joystickMap.get(i).rightRight = true;
                            sendGamepadDown("rright", Integer.toString(i));
                            return true;
                        }
                    } else if (joystickMap.get(i).rightRight) {
                        joystickMap.get(i).rightRight = false;
                        sendGamepadUp("rright", Integer.toString(i));
                        return true;
                    }

                    if (event.getAxisValue(MotionEvent.AXIS_RZ) < -JOYSTICK_SENSITIVITY) {
                        if (!joystickMap.get(i).rightUp) {
                            joystickMap.get(i).rightUp = true;
                            sendGamepadDown("rup", Integer.toString(i));
                            return true;
                        }
                    } else if (joystickMap.get(i).rightUp) {
                        joystickMap.get(i).rightUp = false;
                        sendGamepadUp("rup", Integer.toString(i));
                        return true;
                    }

                    if (event.getAxisValue(MotionEvent.AXIS_RZ) > JOYSTICK_SENSITIVITY) {
                        if (!joystickMap.get(i).rightDown) {
                            joystickMap.get(i).rightDown = true;
                            sendGamepadDown("rdown", Integer.toString(i));
                            return true;
                        }
                    } else if (joystickMap.get(i).rightDown) {
                        joystickMap.get(i).rightDown = false;
                        sendGamepadUp("rdown", Integer.toString(i));
                        return true;
                    }

                    // Left Trigger
                    if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > JOYSTICK_SENSITIVITY ||
                            event.getAxisValue(MotionEvent.AXIS_BRAKE) > JOYSTICK_SENSITIVITY) {
                        if (!joystickMap.get(i).leftTrigger) {
                            joystickMap.get(i).leftTrigger = true;
                            sendGamepadDown("lt", Integer.toString(i));
                            return true;
                        }
                    } else if (joystickMap.get(i).leftTrigger) {
                        joystickMap.get(i).leftTrigger = false;
                        sendGamepadUp("lt", Integer.toString(i));
                        return true;
                    }

                    // Right Trigger
                    if (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > JOYSTICK_SENSITIVITY ||
                            event.getAxisValue(MotionEvent.AXIS_THROTTLE) > JOYSTICK_SENSITIVITY ||
                            event.getAxisValue(MotionEvent.AXIS_GAS) > JOYSTICK_SENSITIVITY) {
                        if (!joystickMap.get(i).rightTrigger) {
                            joystickMap.get(i).rightTrigger = true;
                            sendGamepadDown("rt", Integer.toString(i));
                            return true;
                        }
                    } else if (joystickMap.get(i).rightTrigger) {
                        joystickMap.get(i).rightTrigger = false;
                        sendGamepadUp("rt", Integer.toString(i));
                        return true;
                    }
                }
        } else
            return false;

        return false;
    }

    /**
     * Maps a controller key press to a page button name and returns false for keys it does not
     * know, so dispatchKeyEvent can try other handling. The D-pad shares the left stick's latched
     * flags, so a key repeat, or a stick already pushed the same way, sends no second "down".
     */
    private boolean gamepadDown(int keyCode, int id) {
        boolean handled;

        switch (keyCode) {
            // Dpad
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!joystickMap.get(id).leftUp) {
                    sendGamepadDown("up", Integer.toString(id));
                    joystickMap.get(id).leftUp = true;
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!joystickMap.get(id).leftDown) {
                    sendGamepadDown("down", Integer.toString(id));
                    joystickMap.get(id).leftDown = true;
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!joystickMap.get(id).leftRight) {
                    sendGamepadDown("right", Integer.toString(id));
                    joystickMap.get(id).leftRight = true;
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!joystickMap.get(id).leftLeft) {
                    sendGamepadDown("left", Integer.toString(id));
                    joystickMap.get(id).leftLeft = true;
                }
                handled = true;
                break;

            // Face buttons
            case KeyEvent.KEYCODE_BUTTON_A:
                // Face, stick-click, shoulder, start and select buttons are not latched, so each
                // key repeat sends another "down".
                sendGamepadDown("a", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                sendGamepadDown("b", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                sendGamepadDown("x", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                sendGamepadDown("y", Integer.toString(id));
                handled = true;
                break;

            // Thumbsticks
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                sendGamepadDown("ls", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                sendGamepadDown("rs", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_BUTTON_L1:
                sendGamepadDown("lb", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                sendGamepadDown("rb", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_BUTTON_START:
                sendGamepadDown("start", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                sendGamepadDown("select", Integer.toString(id));
                handled = true;
                break;
            default:
                Log.d("WebAppCore", "Gamepad not handled for: " + keyCode);
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Release counterpart of gamepadDown. The D-pad sends "up" only if the shared flag is set, so
     * a direction already released by the stick is not released twice.
     */
    private boolean gamepadUp(int keyCode, int id) {
        boolean handled;

        switch (keyCode) {
            // Dpad
            case KeyEvent.KEYCODE_DPAD_UP:
                if (joystickMap.get(id).leftUp) {
                    sendGamepadUp("up", Integer.toString(id));
                    joystickMap.get(id).leftUp = false;

                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (joystickMap.get(id).leftDown) {
                    sendGamepadUp("down", Integer.toString(id));
                    joystickMap.get(id).leftDown = false;

                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (joystickMap.get(id).leftRight) {
                    sendGamepadUp("right", Integer.toString(id));
                    joystickMap.get(id).leftRight = false;

                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (joystickMap.get(id).leftLeft) {
                    sendGamepadUp("left", Integer.toString(id));
                    joystickMap.get(id).leftLeft = false;

                }
                handled = true;
                break;

            // Face buttons
            case KeyEvent.KEYCODE_BUTTON_A:
                sendGamepadUp("a", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                sendGamepadUp("b", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                sendGamepadUp("x", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                sendGamepadUp("y", Integer.toString(id));
                handled = true;
                break;

            // Thumbsticks
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                sendGamepadUp("ls", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                sendGamepadUp("rs", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_BUTTON_L1:
                sendGamepadUp("lb", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                sendGamepadUp("rb", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_BUTTON_START:
                sendGamepadUp("start", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                sendGamepadUp("select", Integer.toString(id));
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Maps TV-remote keys onto gamepad names: centre becomes "a", play/pause becomes "start",
     * rewind and fast-forward become "lb" and "rb". Nothing is latched, so each repeat is sent to
     * the page.
     */
    private boolean remoteDown(int keyCode, int id) {
        boolean handled;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                sendGamepadDown("up", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                sendGamepadDown("down", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                sendGamepadDown("left", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                sendGamepadDown("right", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                sendGamepadDown("a", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                sendGamepadDown("start", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                sendGamepadDown("lb", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                sendGamepadDown("rb", Integer.toString(id));
                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Release counterpart of remoteDown with the same key-to-button mapping.
     */
    private boolean remoteUp(int keyCode, int id) {
        boolean handled;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                sendGamepadUp("up", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                sendGamepadUp("down", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                sendGamepadUp("left", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                sendGamepadUp("right", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                sendGamepadUp("a", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                sendGamepadUp("start", Integer.toString(id));
                handled = true;
                break;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                sendGamepadUp("lb", Integer.toString(id));
                handled = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                sendGamepadUp("rb", Integer.toString(id));
                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    private class MyWebViewClient extends WebViewClient {

        // Only the app's own pages stay in the view, which holds the Android bridge; any other link
        // opens outside the app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("file:///android_asset/") || url.startsWith("https://apps.example/"))
                return false;
            // Returning true stops the view from loading the address; the bridge opens it instead.
            webAppInterface.navigateExternal(url);
            return true;
        }
    }

    /**
     * WebView that lets joystick movement reach the activity while no menu is open, and reports
     * itself as a text editor.
     */
    public class CustomWebView extends WebView {

        public CustomWebView(Context context) {
            super(context);
        }

        public CustomWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onGenericMotionEvent(MotionEvent event) {

            boolean result;

            if (sidebarHolder != null && sidebarHolder.getVisibility() == View.VISIBLE) {
                result = super.onGenericMotionEvent(event);
            } else if (mDrawerLayout != null &&
                    mDrawerLayout.isDrawerOpen(navbarFragment.getView())) {
                result = super.onGenericMotionEvent(event);
            } else {
                // Anything that is not a joystick move gets normal WebView handling. Joystick
                // moves return false unhandled, so they continue to the activity's
                // onGenericMotionEvent and joystickMoved.
                if (!event.isFromSource(InputDevice.SOURCE_CLASS_JOYSTICK) ||
                        event.getAction() != MotionEvent.ACTION_MOVE) {
                    Log.i(getString(R.string.app_name), "intercepted webview joystick!!!");
                    result = super.onGenericMotionEvent(event);
                    Log.i(getString(R.string.app_name), "life!!!");
                } else {
                    Log.i(getString(R.string.app_name), "webview joystick!!!");
                    result = false;
                }
            }

            return result;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return super.onKeyUp(keyCode, event);
        }

        /**
         * Tells the input method framework that this view edits text, so the soft keyboard can
         * attach to it.
         */
        @Override
        public boolean onCheckIsTextEditor() {
            return true;
        }
    }


    /**
     * Installed on the standard view without overrides, so the WebChromeClient defaults apply.
     */
    private class MyWebChromeClient extends WebChromeClient {
    }

    /**
     * Runs when premiumHelper reports a completed purchase. It removes banners on the native side,
     * tells the page to do the same, hides the premium entry, and on platform "3" the sponsor
     * entry too, then records the sale.
     */
    private void completePremiumUpgrade(String marketplace) {
        Toast.makeText(this, "Thank you for your support!", Toast.LENGTH_LONG).show();

        adContainer.removeAllViews();
        adContainer.setVisibility(View.GONE);

        loadUrlToWebview("javascript:finalizePremiumAndRemoveBannerAds()");
        navbarFragment.setPremiumVisibility(false);

        if (apeAppsPromotion.getPlatform().contentEquals("3"))
            navbarFragment.setSponsorVisibility(false);

        // The transaction is reported with a fixed amount of 1.99 and the marketplace name that
        // premiumHelper passed in.
        analyticsHelper.trackProductTransaction(getString(R.string.app_name) + " Premium Upgrade", marketplace, 1.99);
    }

    /**
     * Banner host found in finishInit; removed and hidden after a premium purchase or when banners
     * are turned off.
     */
    private RelativeLayout adContainer;

    /**
     * Despite its name, only hides the navbar's feature image, and only on short landscape
     * screens. For example, a landscape screen 360dp tall loses the image, while one 400dp tall
     * keeps it.
     */
    private void setBannerVisibility() {
        if (isLandscape) {
            Configuration config = getResources().getConfiguration();

            if (config.screenHeightDp < 400) {
                navbarFragment.hideNavbarFeatureImage();
            }
        }
    }


    /**
     * Fixes the requested orientation to whatever the screen shows now, combining rotation with
     * aspect ratio so devices that are naturally landscape are handled. isLandscape is set only
     * for the landscape results.
     */
    private void lockOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int height;
        int width;
        // Before Android 3.2 the display size comes from the older width and height getters; later
        // versions use getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            height = display.getHeight();
            width = display.getWidth();
        } else {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
            width = size.x;
        }

        // For example, ROTATION_90 on a 1920x1080 screen locks to landscape, but on a screen
        // taller than it is wide it locks to reverse portrait. A square screen falls into the else
        // branch of each case.
        switch (rotation) {
            case Surface.ROTATION_90:
                if (width > height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isLandscape = true;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            case Surface.ROTATION_180:
                if (height > width) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    isLandscape = true;
                }
                break;
            case Surface.ROTATION_270:
                if (width > height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    isLandscape = true;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            default:
                if (height > width) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isLandscape = true;
                }
        }
    }

    /**
     * Requests lasting music focus and records it only when granted; it does nothing before
     * finishInit has fetched the AudioManager.
     */
    public void gainMusicFocus() {
        if(audioManager != null) {

            Log.d(getString(R.string.app_name), "Requesting audio focus");

            int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
                Log.d(getString(R.string.app_name), "Gained audio focus");
            }
        }
    }

    public void gainEffectsFocus(){

    }

    /**
     * Called from onPause. The flag is cleared only when abandoning succeeds, and nothing happens
     * before the AudioManager exists.
     */
    public void loseAudioFocus(){
        if(audioManager != null) {
            Log.d(getString(R.string.app_name), "Requesting to lose audio focus");

            int result = audioManager.abandonAudioFocus(afChangeListener);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = false;
                Log.d(getString(R.string.app_name), "Lost audio focus");
            }
        }
    }

    /**
     * Reports the flag kept by the listener and by the two focus methods, not a fresh query to the
     * system.
     */
    public boolean getHadAudioFocus() {
        return hasAudioFocus;
    }

    public boolean getIsTvDevice() {
        return isTvDevice;
    }

    /**
     * Single path for sending URLs and javascript: calls to whichever view the platform uses.
     * Calls made before finishInit creates a view, or after the render-process early return, are
     * dropped.
     */
    public void loadUrlToWebview(String url) {
        if (apeAppsPromotion.getPlatform().contentEquals("3")) {
            if (awvMain != null)
                awvMain.loadUrl(url);
        } else {
            if (wvMain != null)
                wvMain.loadUrl(url);
        }
    }

    /**
     * One options-menu entry; the name serves both as the menu title and as the key used to match
     * the tap.
     */
    private class WacToolbarItem {
        public String name;
        public String tag;
        public int icon;
        public boolean secondary;

        public WacToolbarItem(String name, String tag, String icon, boolean secondary) {
            this.name = name;
            this.tag = tag;
            // The icon name is turned into a drawable resource id by IconSetter.
            this.icon = IconSetter.GetIconResource(icon);
            this.secondary = secondary;
            // A null tag is stored as "0", so menu taps pass '0' to the page rather than null.
            if (tag == null)
                this.tag = "0";
        }
    }

    /**
     * Latched state for one controller. joystickMoved, gamepadDown and gamepadUp read and write
     * the direction and trigger flags to avoid repeated press and release calls.
     */
    private class JoystickStates {
        public boolean leftUp = false;
        public boolean leftDown = false;
        public boolean leftLeft = false;
        public boolean leftRight = false;
        public boolean rightUp = false;
        public boolean rightDown = false;
        public boolean rightLeft = false;
        public boolean rightRight = false;
        public boolean leftTrigger = false;
        public boolean rightTrigger = false;
        public boolean a = false;
        public boolean b = false;
        public boolean x = false;
        public boolean y = false;
        public boolean rs = false;
        public boolean ls = false;
        public boolean lb = false;
        public boolean rb = false;
        public boolean start = false;
        public boolean select = false;
    }

    public void trackEvent(String cat, String act, String lab, boolean isGlobal) {
        analyticsHelper.trackEvent(cat, act, lab, isGlobal);
    }

    /**
     * The market label follows the platform: "2" gives Google Play, "3" gives Amazon Appstore, and
     * any other value gives PayPal.
     */
    public void trackPremiumImpression() {
        String marketName = "PayPal";
        if (apeAppsPromotion.getPlatform().contentEquals("2"))
            marketName = "Google Play";
        if (apeAppsPromotion.getPlatform().contentEquals("3"))
            marketName = "Amazon Appstore";

        analyticsHelper.trackProductImpression(getString(R.string.app_name) + " Premium Upgrade", marketName);
    }

    public String getAppVersion() {
        return apeAppsPromotion.getAppVersion();
    }

    public String getShareURL() {
        return apeAppsPromotion.getShareURL();
    }

    public void clearLaunchFile() {
        launchFile = null;
    }

    /**
     * A null text shows "Loading..."; the splash stays up until clearSplash hides it.
     */
    public void showSplash(String text) {
        if (text == null)
            text = "Loading...";
        findViewById(R.id.rlSplashScreen).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvSplashLoading)).setText(text);
    }

    public void clearSplash() {
        findViewById(R.id.rlSplashScreen).setVisibility(View.GONE);

        // Prompts are only shown the first time the splash is cleared
        if (initialClear) {
            if (!isTvDevice)
                apeAppsPromotion.presentRateIfTime(this);
            if (!isTvDevice && apeAppsPromotion.updateReady())
                apeAppsPromotion.presentUpdate(this);
            if (!premiumHelper.getIsPremium())
                apeAppsPromotion.checkNagForGplaySwitch(this);
        }
        initialClear = false;
    }

    public void toggleNavbar() {
        // With a sidebar, its visibility is flipped, and on TV the navbar view takes focus so the
        // D-pad moves within the menu; otherwise the drawer is opened or closed.
        if (usingSidebar) {
            if (sidebarHolder.getVisibility() == View.VISIBLE) {
                sidebarHolder.setVisibility(View.GONE);
            } else {
                sidebarHolder.setVisibility(View.VISIBLE);

                if (isTvDevice)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            navbarFragment.getView().requestFocus();
                        }
                    });
            }
        } else if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(navbarFragment.getView())) {
                Log.d("WebAppActivity", "Closing Navbar!");
                mDrawerLayout.closeDrawer(navbarFragment.getView());
                Log.d("WebAppActivity", "Boosh!");
            } else {
                Log.d("WebAppActivity", "Opening Navbar!");
                mDrawerLayout.openDrawer(navbarFragment.getView());
                Log.d("WebAppActivity", "Boosh!");
            }
        }
    }

    /**
     * True only for non-premium users with a PayPal id set. On platform "2" it also needs a
     * subscription id or a premium SKU, and on platform "3" an Amazon SKU. For example, platform
     * "2" with both Google ids set to "0" returns false.
     */
    public boolean checkIfUpgradeAvailable() {

        return !premiumHelper.getIsPremium() &&

                (!apeAppsPromotion.getPlatform().contentEquals("2") ||
                        !getString(R.string.gplay_sub_id).contentEquals("0") ||
                        !getString(R.string.gplay_premium_sku).contentEquals("0")) &&
                (!apeAppsPromotion.getPlatform().contentEquals("3") ||
                        !getString(R.string.amazon_premium_sku).contentEquals("0")) &&
                !getString(R.string.paypal_id).contentEquals("0");
    }

    /**
     * Adds an entry to the navbar's primary commands; its tag comes back through navItemSelected.
     */
    public void addNavbarItem(String name, String icon, String color, String tag) {
        NavbarItem item = new NavbarItem(name, icon, color, tag);
        navbarFragment.addPrimaryCommand(item);
    }

    public void resetNavbar() {
        navbarFragment.clearPrimaryCommands();
    }

    /**
     * On TV the item goes to the navbar with a "NAVBAR_" tag prefix, which navItemSelected strips
     * off again, so both paths reach the page's toolbarItemSelected. Elsewhere it is added to the
     * options menu, which is then rebuilt.
     */
    public void addToolbarItem(String name, String tag, String icon, boolean secondary) {
        if (getIsTvDevice()) {
            addNavbarItem(name, icon, null, "NAVBAR_" + tag);
        } else {
            WacToolbarItem item = new WacToolbarItem(name, tag, icon, secondary);
            toolbarItems.add(item);
            invalidateOptionsMenu();
        }
    }

    /**
     * Replaces the list, rather than clearing it, and rebuilds the menu so that the removed items
     * disappear.
     */
    public void resetToolbar() {
        toolbarItems = new ArrayList<>();
        invalidateOptionsMenu();
    }

    /**
     * Returns null unless the navbar exists and reports a logged-in Facebook session; the token
     * and name getters below follow the same rule.
     */
    public String getFacebookLoggedId() {
        if (navbarFragment != null && navbarFragment.getFacebookLoginStatus()) {
            return navbarFragment.getFacebookUserId();
        } else return null;
    }

    public String getFacebookAccessToken() {
        if (navbarFragment != null && navbarFragment.getFacebookLoginStatus()) {
            return navbarFragment.getFacebookAccessToken();
        } else return null;
    }
    public String getFacebookLoggedName() {
        if (navbarFragment != null && navbarFragment.getFacebookLoginStatus()) {
            return navbarFragment.getFacebookUserName();
        } else return null;
    }

    /**
     * Starts a login only when the navbar exists and nobody is logged in yet.
     */
    public void requestFacebookLogin() {
        if (navbarFragment != null && !navbarFragment.getFacebookLoginStatus())
            navbarFragment.manualFacebookLogin();
    }

    public void setPremiumText(String text) {
        if (navbarFragment != null) {
            navbarFragment.setPremiumText(text);
        }
    }

    public boolean getFacebookLoginStatus() {
        if (navbarFragment == null) {
            return false;
        } else
            return navbarFragment.getFacebookLoginStatus();
    }

    public void shareTextToFacebook(String text) {
        if (navbarFragment != null) {
            navbarFragment.postTextToFacebook(text, getString(R.string.app_name));
        }
    }

    public void sharePictureToFacebook(Bitmap image) {
        if (navbarFragment != null) {
            navbarFragment.postPictureToFacebook(image);
        }
    }

    /**
     * The title color is the foreground that ThemeSetter picks for the given background;
     * rebuilding the menu re-tints the icons as well.
     */
    public void setToolbarTextColor(String color) {
        if (tBar != null) {
            tBar.setTitleTextColor(Color.parseColor(ThemeSetter.getForeground(color)));
            invalidateOptionsMenu();
            tBar.invalidate();
        }
    }

    /**
     * Platform "3" runs the function through a javascript: URL; the standard view uses
     * evaluateJavascript without a result callback. For example, "foo()" becomes javascript:foo()
     * on platform "3".
     */
    public void callWebviewFunction(String function) {
        if (apeAppsPromotion.getPlatform().contentEquals("3"))
            loadUrlToWebview("javascript:"+function);
        else {
            if (wvMain != null)
                wvMain.evaluateJavascript(function, null);
        }
    }

    private NavbarFragment.onItemSelectedListener navItemSelected = new NavbarFragment.onItemSelectedListener() {
        @Override
        public void onItemSelected(NavbarItem item) {
            // The menu closes after a choice unless it is an inline sidebar with allow_inline_menu
            // set to anything other than "0".
            if (!usingSidebar ||
                    (usingSidebar && (getString(R.string.allow_inline_menu).contentEquals("0")))) {
                toggleNavbar();
            }

            analyticsHelper.trackEvent("Menu Option", "Selected", item.getText(), false);

            // Built-in tags are handled natively: shareapp posts to Facebook if logged in and
            // otherwise opens the share sheet; fanmail opens the fan mail screen; sponsor shows an
            // interstitial; premium starts the purchase.
            if (item.getTag() != null && item.getTag().contentEquals("shareapp")) {
                if (navbarFragment.getFacebookLoginStatus()) {
                    shareTextToFacebook("Check out " + getString(R.string.app_name) + "!");
                } else {
                    String dataToShare = apeAppsPromotion.getShareURL();

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, dataToShare);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            } else if (item.getTag() != null && item.getTag().contentEquals("fanmail")) {
                FanmailHelper.PresentFanmail(WebAppActivity.this, getString(R.string.app_name));
            } else if (item.getTag() != null && item.getTag().contentEquals("sponsor")) {
                // Set before showing, so that this interstitial, opened from the menu, is shown
                // with no messages.
                interstitialHelper.setShowNoMessages(true);
                if (isTvDevice)
                    interstitialHelper.showTvInterstitial();
                else
                    interstitialHelper.showInterstitial();
            } else if (item.getTag() != null && item.getTag().contentEquals("premium")) {
                premiumHelper.removeAds();
            } else if (item.getTag() != null && item.getTag().startsWith("NAVBAR_")) {
                // Toolbar items moved to the navbar on TV report as toolbar selections. For
                // example, text "Save" with tag "NAVBAR_s" loads toolbarItemSelected('Save','s').
                loadUrlToWebview("javascript:toolbarItemSelected('" + item.getText() + "','" + item.getTag().replace("NAVBAR_", "") + "')");
            } else if (item.getTag() == null) {
                // Any other item goes to the page's navItemSelection with its text and tag, or
                // with null when the item has no tag.
                loadUrlToWebview("javascript:navItemSelection('" + item.getText() + "',null)");
            } else
                loadUrlToWebview("javascript:navItemSelection('" + item.getText() + "','" + item.getTag() + "')");
        }
    };

    private NavbarFragment.FacebookStatusListener facebookStatusListener = new NavbarFragment.FacebookStatusListener() {
        @Override
        public void onFacebookStatusChange(boolean isLoggedIn) {
            // The page is told only once a web view exists; the status is passed as a bare true or
            // false literal.
            if (wvMain != null || awvMain != null) {
                String status = "true";
                if (!isLoggedIn)
                    status = "false";

                loadUrlToWebview("javascript:onFacebookStatusChange(" + status + ")");
            }
        }
    };

    /**
     * Starts the wallet proof-of-attention flow only when a wallet app is installed; onCreate
     * calls it right after setApplicationContextSDK.
     */
    public void launchPOA() {
        boolean isInstalled = WalletUtils.hasWalletInstalled();
        if(isInstalled) {
            util.startPOA(getApplication(), this);
        }
    }

    public void setApplicationContextSDK() {
        WalletUtils.setContext(getApplicationContext());
    }
}
