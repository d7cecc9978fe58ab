/*
 * Bridges the JavaScript page running in WebAppActivity's WebView to native Android features: file
 * storage inside one app folder, shared preferences, dialogs and toasts, looping music and sound
 * clips, vibration, text to speech, shake detection, sharing, printing, import and export through
 * HeliosHelper, and optional high scores. Methods marked @JavascriptInterface are called by the
 * page on a WebView background thread, so UI work is posted with runOnUiThread. Results go back by
 * loading "javascript:" URLs that call global page functions such as wacChoice1 or wacInputReturn.
 * Several fields carry state between the call that starts a flow and a later callback or getter.
 * The activity must forward onActivityResult and the lifecycle methods.
 */
package com.bravimex.webapp.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.apps.hslib.ApeAppsHighScores;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.bravimex.apps.library.BannerAdHelper;
import com.bravimex.apps.library.ColorPickerDialogFragment;
import com.bravimex.apps.library.FanmailHelper;
import com.bravimex.apps.library.FeaturedApp;
import com.bravimex.apps.library.HeliosHelper;
import com.bravimex.apps.library.InterstitialHelper;
import com.bravimex.apps.library.NativeListDialog;
import com.bravimex.apps.library.NativeListItem;
import com.bravimex.apps.library.NativeListItemOverflow;
import com.bravimex.apps.library.ThemeSetter;
import com.pelvivia.apeappsbillinglibrary.PremiumHelper;
import com.github.kevinsawicki.http.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnInitListener so the TextToSpeech engine built in the constructor reports to onInit
 * once it is ready.
 */
public class WebAppInterface implements TextToSpeech.OnInitListener {
    /**
     * Hosting activity. Resources, preferences, system services and every callback into the page
     * go through it.
     */
    WebAppActivity activity;
    /**
     * Views that setTheme paints with a darkened theme color. The list may be null, and setTheme
     * checks for that.
     */
    private ArrayList<View> themmableContainers;
    /**
     * Root folder for the page's file methods; resolveAppFile keeps names inside it. Replaced when
     * a new workspace is picked in onActivityResult.
     */
    private File appFolder;
    /**
     * Derived as appFolder/audio and created if missing, both in the constructor and after a
     * workspace change.
     */
    private File appAudioFolder;
    private InterstitialHelper interstitialHelper;
    private ApeAppsPromotion apeAppsPromotion;
    private PremiumHelper premiumHelper;
    private BannerAdHelper bannerAdHelper;
    private ApeAppsHighScores apeAppsHighScores;
    private TextToSpeech mTts;
    private SensorManager mSensorManager;
    /**
     * Previous accelerometer reading; each sensor event is compared against it to measure how much
     * the device moved.
     */
    private float lastShakeX = 0, lastShakeY = 0, lastShakeZ = 0;
    /**
     * Threshold for the scaled shake value; a callback fires only when the value is strictly
     * greater. Defaults to 3 and is set by setSensorActivation.
     */
    private int shakeSensitivity = 3;
    /**
     * The sensor listener stays registered all the time. This flag alone decides whether shakes
     * reach the page.
     */
    private boolean reportingShake = false;
    /**
     * Set by saveScreenFromData and read and reset in saveImageTask.onPostExecute, so it applies
     * to the most recently started capture.
     */
    boolean shareAfter = false;
    boolean isBytes = false;
    /**
     * File the app was launched with. Null once clearOutLaunchFile runs.
     */
    private File launchFile;
    /**
     * The one looping background player. stopLoop releases it and sets it to null, so a non-null
     * value means a loop was started.
     */
    private MediaPlayer loopingMP;
    /**
     * Built empty in the constructor alongside soundClipPool; each entry pairs a pool sound id
     * with a name.
     */
    private ArrayList<SoundClipReference> soundClipReferenceArray;
    /**
     * Created in the constructor, then released and set to null in onDestroy. Nothing may use it
     * after that.
     */
    private SoundPool soundClipPool;
    /**
     * True only when onPause paused a looping player, so onResume restarts only what onPause
     * stopped.
     */
    private boolean loopingPaused = false;
    /**
     * Music stream volume read once in the constructor.
     */
    private float streamVolumeCurrent;
    /**
     * The toast image view and its URL are kept in fields so the inner runnable in showToast can
     * reach them.
     */
    private ImageView ivToastTmp;
    private String ivToastImageURL;
    /**
     * Filled between beginNativeListDump and showNativeList. lastNativeListItem is the item that
     * addOverflowToLastListItem extends.
     */
    private ArrayList<NativeListItem> nativeListItems;
    private NativeListItem lastNativeListItem;
    /**
     * File extension passed to importFile. completeImport uses it to name the imported file.
     */
    private String tmpBackupPathType;
    /**
     * HTML held until the print runnable loads it into its off-screen WebView.
     */
    private String tmpPrintContent;
    /**
     * Result of the latest import, held until the page calls getImportName and getImportContent
     * after notifyImportReady. Both are null before any import.
     */
    private String tmpImportBackName;
    private String tmpImportBackContent;
    /**
     * Current theme as a color string such as "#000000", replaced by setTheme. It colors the toast
     * action text and is passed to the pickers and the list dialog, so it must be a string
     * Color.parseColor accepts.
     */
    private String appTheme;
    /**
     * The input box's EditText and its dialog are kept so the keyboard action listener can read
     * the text, hide the keyboard and dismiss the dialog.
     */
    private EditText inputBoxEditTextHolder;
    private AlertDialog inputDialogHolder;
    private FeaturedApp featuredApp;
    private Vibrator vibrator;

    /**
     * Pairs a SoundPool sound id with the clip name it was loaded for.
     */
    private class SoundClipReference { public int soundPoolId; public String soundName; }

    // Listener for onInit of TTS...
    @Override
    public void onInit(int status) {
        // Sets US English only when the engine started; after a failed start the language is left
        // untouched.
        if(status == TextToSpeech.SUCCESS) {
            mTts.setLanguage(Locale.US);
        }
    }

    /**
     * appFolder must be set before the audio subfolder is derived from it. The activity's
     * Application must be a WebAppApplication, or the cast below throws.
     */
    WebAppInterface(WebAppActivity c, ArrayList<View> containers, File folder, File launcingFile, InterstitialHelper iHelp, PremiumHelper pHelp, BannerAdHelper bHelp) {
        activity = c;
        themmableContainers = containers;
        appFolder = folder;
        interstitialHelper = iHelp;
        premiumHelper = pHelp;
        bannerAdHelper = bHelp;
        appTheme = "#000000";
        launchFile = launcingFile;
        appAudioFolder = new File(appFolder.getPath() + "/audio");
        if(!appAudioFolder.exists()) {
            appAudioFolder.mkdirs();
        }
        // Promotion data comes from the application object, so every interface created in the same
        // process shares it.
        apeAppsPromotion = ((WebAppApplication)activity.getApplication()).getApeAppsPromotion();

        // Create the text to speech engine...
        mTts = new TextToSpeech(activity, this);

        // High scores are set up only when the scores id resource is not "0". Otherwise
        // apeAppsHighScores stays null, and every score method and lifecycle hook checks for null
        // first.
        if(!activity.getString(R.string.pelvivia_scores_id).contentEquals("0")) {
            apeAppsHighScores = new ApeAppsHighScores(activity, apeAppsPromotion.getPlatform(), apeAppsPromotion.getAppVersion(), activity.getString(R.string.pelvivia_scores_id), activity.getString(R.string.google_play_game_id));
        }

        // Initialize sound pool...
        AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
        // Game usage with sonification content: short effect sounds mixed with other playback, up
        // to 12 streams at once.
        audioAttributesBuilder.setUsage(AudioAttributes.USAGE_GAME);
        audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
        soundPoolBuilder.setMaxStreams(12);
        soundPoolBuilder.setAudioAttributes(audioAttributesBuilder.build());
        soundClipPool = soundPoolBuilder.build();
        soundClipReferenceArray = new ArrayList<SoundClipReference>();

        // Get current volume...
        AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        // Reads the music stream volume (0 up to that stream's device maximum) as a float.
        streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer listener lives as long as this object and is removed only in
        // onDestroy. SENSOR_DELAY_NORMAL keeps the event rate low.
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Turns accelerometer changes into a rough shake measure and calls the page's shake callback
     * when the measure passes the threshold.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            // Removes gravity from z when z exceeds it in either direction. For example a reading
            // of 10.3 becomes about 0.49. A resting value just under gravity, such as 9.7, is left
            // as is.
            if(z > SensorManager.GRAVITY_EARTH) {
                z -= SensorManager.GRAVITY_EARTH;
            }
            if(z < -SensorManager.GRAVITY_EARTH) {
                z += SensorManager.GRAVITY_EARTH;
            }
            float diffX = Math.abs(lastShakeX - x);
            float diffY = Math.abs(lastShakeY - y);
            float diffZ = Math.abs(lastShakeZ - z);
            // Sums the absolute change on all three axes, rounds it, then scales by a tenth and
            // rounds again. Example: changes of 12, 15 and 8 give 35, then 3.5, which rounds to 4.
            // That is greater than the default sensitivity of 3, so the callback fires.
            float shake = Math.round(diffX + diffY + diffZ);
            shake = Math.round(shake * 0.10);
            // The last values are stored on every event, even while reporting is off, so turning
            // reporting on compares against a recent reading.
            lastShakeX = x;
            lastShakeY = y;
            lastShakeZ = z;
            if(reportingShake && shake > shakeSensitivity) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The page function is called sakeEventCallback, exactly as written here.
                        activity.loadUrlToWebview("javascript:sakeEventCallback();");
                    }
                });
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * The activity must forward its results here. Each request code is checked in its own if, so
     * one result can match more than one branch only if codes are shared.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ApeAppsHighScores.GOOGLE_PLAY_GAMES_RESPONSE && apeAppsHighScores != null) {
            apeAppsHighScores.activityResult(resultCode);
        }

        // If we're finished choosing workspace...
        if(requestCode == HeliosHelper.REQUEST_FILEBROWSER_FOLDER) {
            if(resultCode == activity.RESULT_OK){
                // The chosen folder's path is saved under two preference keys and becomes the new
                // appFolder. The audio subfolder is rebuilt, so every later file call uses the new
                // workspace.
                Uri selectedLocation = data.getData();
                // Let's get and save the new workspace...
                SharedPreferences app_preferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = app_preferences.edit();
                editor.putString("custom_app_folder_location", selectedLocation.getPath());
                editor.putString("init_folder_path", selectedLocation.getPath());
                editor.apply();
                appFolder = new File(selectedLocation.getPath());
                if(!appFolder.exists()) {
                    appFolder.mkdirs();
                }
                appAudioFolder = new File(appFolder.getPath() + "/audio");
                if(!appAudioFolder.exists()) {
                    appAudioFolder.mkdirs();
                }
                // The page learns the outcome through workspaceChangeCallback(true). A cancel or
                // any non-OK result sends false instead.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.loadUrlToWebview("javascript:workspaceChangeCallback(true);");
                    }
                });
            } else {
                // User cancelled, doesn't matter, tell the web app...
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.loadUrlToWebview("javascript:workspaceChangeCallback(false);");
                    }
                });
            }
        }

        // A save-as result from exportFileBytes carries a message in EXTRA_TEXT, shown as a toast.
        if(requestCode == HeliosHelper.REQUEST_FILEBROWSER_SAVE_AS && resultCode == activity.RESULT_OK) {
            String result = data.getStringExtra(Intent.EXTRA_TEXT);
            showToast(result, null, null);
        }

        // A picked import file is read and handed to the page by completeImport.
        if(requestCode == HeliosHelper.REQUEST_FILEBROWSER_FILE && resultCode == activity.RESULT_OK) {
            completeImport(data.getData());
        }

        // If it's a image pick
        if(requestCode == PICK_IMAGE_ID) {
            // A null bitmap covers both a cancelled pick and a failed decode. Either way the user
            // gets a retry toast.
            Bitmap bitmap = ImagePicker.getImageFromResult(activity, resultCode, data);
            if(bitmap!= null) {
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                // Base64.DEFAULT breaks lines every 76 characters. URL encoding then turns those
                // breaks and the '+' and '/' characters into percent escapes, so wacImageBack gets
                // a PNG data URL with a percent-encoded payload.
                String base64Image = Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT);
                try {
                    final String retFunction = "wacImageBack('data:image/png;base64," + URLEncoder.encode(base64Image, "UTF-8") + "');";
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.callWebviewFunction(retFunction);
                        }
                    });
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                showToast("Error capturing image, please try again", null, null);
            }
        }
    }

    /**
     * The activity must forward onStart and onStop so the optional high score client can connect
     * and disconnect with it.
     */
    public void onStart() {
        if(apeAppsHighScores != null) {
            apeAppsHighScores.onStart();
        }
    }

    public void onStop() {
        if(apeAppsHighScores != null) {
            apeAppsHighScores.onStop();
        }
    }

    /**
     * Tears down every native resource: stops and shuts down speech, cancels vibration,
     * unregisters the sensor, and stops the loop, which also gives up audio focus. Finally the
     * sound pool is released and set to null.
     */
    public void onDestroy() {
        if(mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        if(vibrator != null) {
            try {
                vibrator.cancel();
            } catch(Exception ex) {
            }
        }
        if(mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        stopLoop();
        soundClipPool.release();
        soundClipPool = null;
    }

    public void onPause() {
        // Only a player that is looping is paused and marked, so a player that is still preparing
        // is left alone.
        if(loopingMP != null && loopingMP.isLooping()) {
            loopingMP.pause();
            loopingPaused = true;
        }
    }

    public void onResume() {
        // The flag is cleared whether or not the restart succeeded, so a failed restart is not
        // retried on the next resume.
        if(loopingMP != null) {
            if(loopingPaused) {
                try {
                    loopingMP.start();
                    loopingMP.setLooping(true);
                } catch(Exception ex) {
                }
            }
            loopingPaused = false;
        }
    }

    /**
     * Shows a custom-layout toast with optional action text and icon. With an action the toast
     * lasts longer and its action text, drawn in the theme color, calls the page's
     * onToastActionPressed when tapped. An icon without "http" in it is taken as a path under the
     * bundled html5/app assets. The page can call this from any thread because all work is posted
     * to the UI thread.
     */
    @JavascriptInterface
    public void showToast(final String message, final String icon, final String action) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.wac_custom_toast, (ViewGroup) activity.findViewById(R.id.ll_wac_custom_toast_container));
                TextView text = (TextView) layout.findViewById(R.id.wac_custom_toast_text);
                text.setText(message);

                Toast toast = new Toast(activity.getApplicationContext());
                // Do we have an action?
                TextView act = (TextView) layout.findViewById(R.id.wac_custom_toast_action);
                if(action == null) {
                    toast.setDuration(Toast.LENGTH_SHORT);
                    act.setVisibility(View.GONE);
                } else {
                    toast.setDuration(Toast.LENGTH_LONG);
                    act.setVisibility(View.VISIBLE);
                    act.setText(action.toUpperCase());
                    // Color.parseColor throws on a malformed string, so appTheme must hold a valid
                    // color here.
                    act.setTextColor(Color.parseColor(appTheme));
                    // Now we've got to let the web app know the toast action was pressed...
                    act.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    activity.loadUrlToWebview("javascript:onToastActionPressed();");
                                }
                            });
                        }
                    });
                }

                // Do we have an image?
                ivToastTmp = (ImageView) layout.findViewById(R.id.wac_custom_toast_image);
                if(icon == null) {
                    ivToastTmp.setVisibility(View.GONE);
                } else {
                    ivToastTmp.setVisibility(View.VISIBLE);
                    // Perform the task on the UI thread...
                    ivToastImageURL = icon;
                    if(!ivToastImageURL.contains("http")) {
                        ivToastImageURL = "assets://html5/app/" + icon;
                    }
                    // This already runs on the UI thread, so runOnUiThread runs the image load at
                    // once rather than queueing it.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ImageLoader.getInstance().displayImage(ivToastImageURL, ivToastTmp);
                        }
                    });
                }
                toast.setView(layout);

                toast.show();
            }
        });
    }

    /**
     * Applies a theme color across the native chrome. The toolbar is styled only when use_toolbar
     * is "1" and the device is not a TV. The navigation and status bars are styled on non-TV
     * devices. Container views get a darker shade. The color is saved under "app_theme" only when
     * it differs from the stored value.
     */
    @JavascriptInterface
    public void setTheme(final String color) {
        appTheme = color;
        activity.currentThemeColor = color;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.getString(R.string.use_toolbar).contentEquals("1") && !activity.getIsTvDevice()) {
                    ThemeSetter.setActionBar(activity, color);
                    // Added back button...
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    activity.getSupportActionBar().setHomeButtonEnabled(true);
                    activity.setToolbarTextColor(color);
                }

                if (!activity.getIsTvDevice()) {
                    ThemeSetter.setNavAndStatusBar(activity, color);
                }
                // The banner blend update sits inside this check, so it runs only when themeable
                // containers were supplied.
                if (themmableContainers != null) {
                    for(int i = 0; i < themmableContainers.size(); i++) {
                        themmableContainers.get(i).setBackgroundColor(Color.parseColor(ThemeSetter.darkenColor(color)));
                    }
                    // If no premium and no demo mode...
                    if (!premiumHelper.getIsPremium() && activity.getString(R.string.demo_mode).contentEquals("N") &&
                            activity.getString(R.string.disable_banners).contentEquals("N") && bannerAdHelper != null) {
                        bannerAdHelper.updateBlend(ThemeSetter.darkenColor(color));
                    }
                }
            }
        });

        SharedPreferences app_preferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // This local appTheme shadows the field; it holds the value stored earlier, not the one
        // just set.
        String appTheme = app_preferences.getString("app_theme", "#000000");
        // Save app theme...
        if(!color.contentEquals(appTheme)) {
            SharedPreferences.Editor editor = app_preferences.edit();
            editor.putString("app_theme", color);
            editor.apply();
        }
    }

    /**
     * Returns the names of everything directly inside appFolder, folders included, joined by "|",
     * for example "a.txt|b.json". An empty or unreadable folder, where listFiles returns null,
     * gives "". The order is whatever listFiles returns.
     */
    @JavascriptInterface
    public String getFileListing() {
        File[] listing = appFolder.listFiles();
        String retArray = "";
        if(listing != null) {
            for(int i = 0; i < listing.length; i++) {
                if(retArray.length() == 0) {
                    retArray = listing[i].getName();
                } else {
                    retArray += "|" + listing[i].getName();
                }
            }
        }
        return retArray;
    }

    /**
     * Builds appFolder/name and resolves both that path and the folder to canonical form,
     * following "..", "." and symbolic links. The result must start with the folder path plus a
     * separator. With a folder of /x/ws, "../y" resolves to /x/y and is rejected, as are a sibling
     * /x/ws2 and an empty name, which resolves to the folder itself. Every rejection throws
     * IOException, which each caller handles its own way.
     */
    private File resolveAppFile(String name) throws IOException {
        File file = new File(appFolder + "/" + name);
        String base = appFolder.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if(!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("File is outside the app folder: " + name);
        }
        return file;
    }

    /**
     * Returns the file's text, or "" for any failure, including a name outside the folder or a
     * missing file. Reading goes line by line, so CRLF endings become "\n" and a "\n" is always
     * added after the last line: "ab" comes back as "ab\n".
     */
    @JavascriptInterface
    public String openFile(String name) {
        String fileContent = "";
        try {
            File saveFile = resolveAppFile(name);
            fileContent = getStringFromFile(saveFile);
        } catch(Exception ex) {
            Log.e(activity.getString(R.string.app_name), "File open error!");
            ex.printStackTrace();
        }
        Log.d("Web App Core!!", "Returning File Content");
        Log.d("Web App Core!!",Integer.toString(fileContent.length()));
        return fileContent;
    }

    /**
     * Replaces the whole file with the given bytes. A name in a subfolder that does not exist
     * fails, and like every other failure here it is only logged; the page is not told.
     */
    @JavascriptInterface
    public void saveFileBytes(final String name, final byte[] content) {
        try {
            File saveFile = resolveAppFile(name);
            if(!saveFile.exists()) {
                saveFile.createNewFile();
            }
            FileOutputStream writer = new FileOutputStream(saveFile);
            writer.write(content);
            writer.flush();
            writer.close();
        } catch(Exception ex) {
            Log.e(activity.getString(R.string.app_name), "File save error!");
            if(ex.getMessage() != null) {
                Log.e(activity.getString(R.string.app_name), ex.getMessage());
            }
        }
    }

    /**
     * Same as saveFileBytes but for text, encoded with the platform default charset, which is
     * UTF-8 on Android.
     */
    @JavascriptInterface
    public void saveFile(String name, String content) {
        Log.d("Web App Core!!", "Saving File");
        Log.d("Web App Core!!",Integer.toString(content.length()));
        Log.d("Web App Core!!",appFolder + "/" + name);
        try {
            File saveFile = resolveAppFile(name);
            if(!saveFile.exists()) {
                saveFile.createNewFile();
            }
            FileOutputStream writer = new FileOutputStream(saveFile);
            writer.write(content.getBytes());
            writer.flush();
            writer.close();
        } catch(Exception ex) {
            Log.e(activity.getString(R.string.app_name), "File save error!");
            if(ex.getMessage() != null) {
                Log.e(activity.getString(R.string.app_name), ex.getMessage());
            }
        }
    }

    /**
     * The result of delete is not checked, so a missing file or a non-empty folder fails silently.
     * Only names rejected by resolveAppFile are logged.
     */
    @JavascriptInterface
    public void deleteFile(String name) {
        try {
            File file = resolveAppFile(name);
            file.delete();
        } catch(IOException ex) {
            Log.e(activity.getString(R.string.app_name), "File delete error!");
        }
    }

    /**
     * Reads a whole file as text through convertStreamToString.
     */
    private static String getStringFromFile (File fl) throws Exception {
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Reads with the default charset and rebuilds the text with "\n" after every line, including
     * the last. Empty input gives "". Closing the reader also closes the stream passed in.
     */
    private static String convertStreamToString(InputStream is) throws Exception  {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Returns null for an unset key. The "prefs" file also holds app_theme,
     * custom_app_folder_location and init_folder_path, so the page can read those keys as well.
     */
    @JavascriptInterface
    public String returnVar(String varName) {
        SharedPreferences app_preferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return app_preferences.getString(varName, null);
    }

    /**
     * apply writes to disk asynchronously, but a returnVar that follows sees the new value at
     * once.
     */
    @JavascriptInterface
    public void saveVar(String varName, String varValue) {
        SharedPreferences app_preferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putString(varName, varValue);
        editor.apply();
    }

    /**
     * Below Android 6.0 the camera permission is granted at install, so the picker opens straight
     * away. From 6.0 on, a missing CAMERA permission leads only to a permission request with
     * PERMISSION_REQUEST_CAMERA; this call does not open the picker in that case.
     */
    @JavascriptInterface
    public void pickImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchImagePicker();
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                launchImagePicker();
            } else {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, WebAppActivity.PERMISSION_REQUEST_CAMERA);
            }
        }
    }

    /**
     * The chosen image comes back through onActivityResult under PICK_IMAGE_ID.
     */
    public void launchImagePicker() {
        Intent chooseImageIntent = ImagePicker.getPickImageIntent(activity);
        activity.startActivityForResult(chooseImageIntent, PICK_IMAGE_ID);
    }

    @JavascriptInterface
    public void navigateExternal(final String url) {
        // The URL is opened by whatever app handles ACTION_VIEW for it, typically a browser.
        Intent internet = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        activity.startActivity(internet);
    }

    @JavascriptInterface
    public String getPlatform() {
        return activity.getString(R.string.current_platform);
    }

    @JavascriptInterface
    public String getFeaturePrefix() {
        return apeAppsPromotion.getFeaturePrefix();
    }

    /**
     * Starts at true and turns false only when the user has no premium purchase and demo_mode is
     * not "Y", so demo builds always report premium to the page.
     */
    @JavascriptInterface
    public boolean getIsPremium() {
        boolean premium = true;
        if(premiumHelper.getIsPremium()) {
            Log.d("WAC", "Returning premium - true");
        } else if(activity.getString(R.string.demo_mode).contentEquals("Y")) {
            Log.d("WAC", "Returning premium - true (DEMO MODE)");
        } else {
            Log.d("WAC", "Returning premium - false");
            premium = false;
        }
        return premium;
    }

    @JavascriptInterface
    public String getApeMarketId() {
        return activity.getString(R.string.ape_market_id);
    }

    /**
     * When the activity reports a social login, text goes through shareTextToFacebook. Otherwise
     * it is sent as a plain-text ACTION_SEND with the app name as subject.
     */
    @JavascriptInterface
    public void nativeShare(final String value) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(activity.getFacebookLoginStatus()) {
                    // Facebook share overrides...
                    activity.shareTextToFacebook(value);
                } else {
                    String dataToShare = value;
                    // Android stuff...
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, dataToShare);
                    sendIntent.setType("text/plain");
                    activity.startActivity(sendIntent);
                }
            }
        });
    }

    /**
     * Zero starts a repeating pattern of no delay, 100 ms on and no pause, repeating from index 0,
     * which vibrates without end until stopVibration or onDestroy cancels it. Any other value
     * vibrates once for that many milliseconds. The vibrator is kept in a field so it can be
     * cancelled, and any exception, such as a missing permission, is swallowed.
     */
    @JavascriptInterface
    public void vibratePhone(int Milliseconds) {
        try {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if(Milliseconds == 0) {
                long[] pattern = {0, 100, 0};
                vibrator.vibrate(pattern,0);
            } else {
                vibrator.vibrate(Milliseconds);
            }
        } catch(Exception ex) {
        }
    }

    @JavascriptInterface
    public void stopVibration() {
        // Before any vibratePhone call the vibrator is null; the resulting exception is caught, so
        // the call does nothing.
        try {
            vibrator.cancel();
        } catch(Exception ex) {
        }
    }

    /**
     * data must be a PNG data URL. Decoding runs on a background thread; saving and optional
     * sharing happen afterwards in saveImageTask.onPostExecute.
     */
    @JavascriptInterface
    public void saveScreenFromData(String data, boolean shareAfterFlag){
        shareAfter = shareAfterFlag;
        new saveImageTask().execute(data);
    }

    @JavascriptInterface
    public void doTTS(String text) {
        try {
            // QUEUE_FLUSH drops whatever is still being spoken and starts the new text at once.
            mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        } catch(Exception ex) {
        }
    }

    /**
     * The score and achievement calls do nothing when no scores id is configured, because
     * apeAppsHighScores is then null.
     */
    @JavascriptInterface
    public void submitHighScore(String mode, String score) {
        if(apeAppsHighScores != null) {
            apeAppsHighScores.submitScore(mode, score);
        }
    }

    @JavascriptInterface
    public void viewHighScores(String mode)  {
        if(apeAppsHighScores != null) {
            apeAppsHighScores.viewHighScores(mode);
        }
    }

    @JavascriptInterface
    public void submitAchievement(String id, int increment) {
        if(apeAppsHighScores != null) {
            apeAppsHighScores.submitAchievement(id, increment);
        }
    }

    @JavascriptInterface
    public void viewAchievements()  {
        if(apeAppsHighScores != null) {
            apeAppsHighScores.viewAchievements();
        }
    }

    /**
     * Finishes the activity and then ends the whole process, so nothing the page does after this
     * call runs.
     */
    @JavascriptInterface
    public void doFinish() {
        Log.d(activity.getString(R.string.app_name), "interface: doFinish()");
        activity.finish();
        System.runFinalizersOnExit(true);
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @JavascriptInterface
    public void log(String text) {
        Log.d(activity.getString(R.string.app_name), "interface:" + text);
    }

    /**
     * Navbar, premium text and toolbar changes touch views, so each is posted to the UI thread.
     */
    @JavascriptInterface
    public void clearNavbar() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.resetNavbar();
            }
        });
    }

    @JavascriptInterface
    public void setPremiumText(final String text) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.setPremiumText(text);
            }
        });
    }

    @JavascriptInterface
    public void addNavbarItem(final String name, final String icon, final String color, final String tag) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.addNavbarItem(name, icon, color, tag);
            }
        });
    }

    /**
     * Called from the menu, an interstitial shows even for premium users. Otherwise it shows only
     * for users without premium. TV devices get the TV variant.
     */
    @JavascriptInterface
    public void popInterstitial(boolean fromMenu) {
        Log.d(activity.getString(R.string.app_name), "interface: popInterstitial()");
        // Shouldn't pop unless we're not premium...
        if(fromMenu || !premiumHelper.getIsPremium()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    interstitialHelper.setShowNoMessages(false);
                    if(activity.getIsTvDevice()) {
                        interstitialHelper.showTvInterstitial();
                    } else {
                        interstitialHelper.showInterstitial();
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling WebView thread, not posted to the UI thread, and returns the activity's
     * answer.
     */
    @JavascriptInterface
    public boolean checkIfUpgradeAvailable() {
        return activity.checkIfUpgradeAvailable();
    }

    /**
     * showSplash hides the action bar when the toolbar is in use, and clearSplash shows it again,
     * so the two are meant to be called as a pair.
     */
    @JavascriptInterface
    public void showSplash(final String text) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(activity.getString(R.string.use_toolbar).contentEquals("1")) {
                    ActionBar bar = activity.getSupportActionBar();
                    if (bar != null) {
                        bar.hide();
                    }
                }
                activity.showSplash(text);
            }
        });
    }

    @JavascriptInterface
    public void clearSplash() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(activity.getString(R.string.use_toolbar).contentEquals("1")) {
                    ActionBar bar = activity.getSupportActionBar();
                    if(bar != null) {
                        bar.show();
                    }
                }
                activity.clearSplash();
            }
        });
    }

    /**
     * Gives up audio focus even when no loop is playing. stop can throw on a player that is still
     * preparing; that exception is ignored and the player is released anyway.
     */
    @JavascriptInterface
    public void stopLoop(){
        activity.loseAudioFocus();
        if(loopingMP != null) {
            try {
                loopingMP.stop();
            } catch(Exception ex) {
            }
            loopingMP.release();
            loopingMP = null;
        }
    }

    /**
     * Stops any current loop first, so only one plays at a time. It then asks for music focus and
     * continues only if the activity reports having it. A name such as "theme" maps to the asset
     * html5/app/audio/ogg/theme.ogg. Preparation is asynchronous, and playback starts and loops in
     * onPrepared.
     */
    @JavascriptInterface
    public void loopAudio(final String audioURL){
        stopLoop();
        activity.gainMusicFocus();
        if(activity.getHadAudioFocus()) {
            final String audioFileName = audioURL + ".ogg";
            String audioAssetUrl = "html5/app/audio/ogg/" + audioFileName;
            try {
                loopingMP = new MediaPlayer();
                AssetFileDescriptor afd = activity.getAssets().openFd(audioAssetUrl);
                loopingMP.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // Closing the asset descriptor is allowed once setDataSource has returned.
                afd.close();
                loopingMP.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mp.setLooping(true);
                    }
                });
                loopingMP.prepareAsync();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Also posted to the UI thread, since opening the navbar changes views.
     */
    @JavascriptInterface
    public void toggleMenu() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("Web App Core", "interface: opening navbar!");
                activity.toggleNavbar();
            }
        });
    }

    /**
     * Uses a new MediaPlayer for every clip, so clips can overlap. Each player releases itself
     * when its clip ends. Names map to assets as in loopAudio, and errors such as a missing asset
     * are only printed.
     */
    public void playSoundClipMediaPlayer(final String audioURL) {
        try {
            String audioFileName = audioURL + ".ogg";
            String audioAssetUrl = "html5/app/audio/ogg/" + audioFileName;
            AssetFileDescriptor afd = activity.getAssets().openFd(audioAssetUrl);
            MediaPlayer tmpPlayer = new MediaPlayer();
            tmpPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            tmpPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            tmpPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            tmpPlayer.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays through MediaPlayer; soundClipPool is not used on this path.
     */
    @JavascriptInterface
    public void playSoundClip(final String audioURL){
        playSoundClipMediaPlayer(audioURL);
    }

    @JavascriptInterface
    public void trackEvent(final String cat, final String act, final String lab, final boolean isGlobal){
        activity.trackEvent(cat, act, lab, isGlobal);
    }

    @JavascriptInterface
    public boolean getIsTvDevice() {
        return activity.getIsTvDevice();
    }

    /**
     * Looks up a string resource by its name at run time, in this app's package.
     */
    @JavascriptInterface
    public String getPackageString(String name) {
        String packageName = activity.getPackageName();
        int resId = activity.getResources().getIdentifier(name, "string", packageName);
        return activity.getString(resId);
    }

    @JavascriptInterface
    public String getWebAppId() {
        return activity.getString(R.string.web_app_server_id);
    }

    @JavascriptInterface
    public String getAppVersion() {
        return activity.getAppVersion();
    }

    @JavascriptInterface
    public String getShareUrl() {
        return activity.getShareURL();
    }

    /**
     * Always true when use_toolbar is "1". Otherwise the boolean resource native_hide_menu
     * decides.
     */
    @JavascriptInterface
    public boolean getHidesMenu() {
        Resources res = activity.getResources();

        String usesToolbar = res.getString(R.string.use_toolbar);
        boolean hidesMenu = res.getBoolean(R.bool.native_hide_menu);

        return (usesToolbar.contentEquals("1") ? true : hidesMenu);
    }

    /**
     * Returns the default locale's language code, such as "en".
     */
    @JavascriptInterface
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    @JavascriptInterface
    public void showAlert(final String message) {
        showAlertWithTitle(message, null);
    }

    /**
     * Ignored unless the toolbar is in use and the device is not a TV.
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        if(activity.getString(R.string.use_toolbar).contentEquals("1") && !activity.getIsTvDevice()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getSupportActionBar().setTitle(title);
                }
            });
        }
    }

    /**
     * Only the exact text "<br />" becomes a line break; "<br>" or "<br/>" stays as typed. The Ok
     * button only closes the dialog and sends nothing back to the page.
     */
    @JavascriptInterface
    public void showAlertWithTitle(final String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message.replace("<br />", "\n"));
        builder.setPositiveButton("Ok", null);
        if(title != null) {
            builder.setTitle(title);
        }
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * With op1 null the positive button reads "Ok" and calls nothing. With op2 null there is no
     * negative button. Otherwise the buttons call wacChoice1 and wacChoice2. The dialog cannot be
     * cancelled by back or an outside touch, so it closes only through a button.
     */
    @JavascriptInterface
    public void showDialog(final String message, final String title, final String op1, final String op2){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message.replace("<br />", "\n"));
        if(op1 == null) {
            builder.setPositiveButton("Ok", null);
        } else {
            builder.setPositiveButton(op1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.loadUrlToWebview("javascript:wacChoice1();");
                        }
                    });
                    dialog.dismiss();
                }
            });
        }
        if(op2 != null) {
            builder.setNegativeButton(op2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.loadUrlToWebview("javascript:wacChoice2();");
                        }
                    });
                    dialog.dismiss();
                }
            });
        }
        if(title != null) {
            builder.setTitle(title);
        }
        AlertDialog ad = builder.create();
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    /**
     * Like showDialog but always shows both buttons and never a title. op1 leads to wacChoice1 and
     * op2 to wacChoice2.
     */
    @JavascriptInterface
    public void showChoice(final String message, final String op1, final String op2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message.replace("<br />", "\n"));
        builder.setPositiveButton(op1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.loadUrlToWebview("javascript:wacChoice1();");
                    }
                });
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(op2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.loadUrlToWebview("javascript:wacChoice2();");
                    }
                });
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    @JavascriptInterface
    public void showFanmail()  {
        FanmailHelper.PresentFanmail(activity, activity.getString(R.string.app_name));
    }

    /**
     * Shows a text prompt that cannot be cancelled and returns the text through wacInputReturn. Ok
     * and the keyboard's Done or Enter send the trimmed text and hide the keyboard; Cancel sends
     * null. Each call replaces the stored EditText and dialog.
     */
    @JavascriptInterface
    public void inputBox(final String message, final String title) {
        inputBoxEditTextHolder = new EditText(activity);
        TableRow.LayoutParams params  = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Margins are given in pixels, not density-independent units.
        params.setMargins(8, 8, 8, 8);
        inputBoxEditTextHolder.setLayoutParams(params);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message.replace("<br />", "\n"));
        builder.setView(inputBoxEditTextHolder);
        if(title != null && title.length() > 0) {
                builder.setTitle(title);
        }

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Backslashes are doubled before quotes are escaped, so the text fits in a
                    // single-quoted JS string. Input a\'b becomes a\\\'b, which JS reads back as
                    // a\'b. In the reverse order the backslash added before the quote would be
                    // doubled too, ending the string early.
                    activity.loadUrlToWebview("javascript:wacInputReturn('" + inputBoxEditTextHolder.getText().toString().trim().replace("\\", "\\\\").replace("'", "\\'") + "')");
                }
            });
            // Need to hide keyboard manually...
            if(inputBoxEditTextHolder != null) {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputBoxEditTextHolder.getWindowToken(), 0);
            }
            dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.loadUrlToWebview("javascript:wacInputReturn(null)");
                    }
                });
            }
        });
        // Add duplicate action to keyboard enter...
        inputBoxEditTextHolder.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, int actionId, KeyEvent keyEvent) {

                Log.d("WebAppInterface", "ActionID: " + actionId);
                if(keyEvent != null) {
                    Log.d("WebAppInterface", "KeyEvent: " + keyEvent.getKeyCode());
                }

                // A soft keyboard's Done arrives with no key event and IME_ACTION_DONE; a hardware
                // Enter arrives with a KEYCODE_ENTER key event. Any other action returns false and
                // is left to default handling.
                if ((keyEvent == null && actionId == EditorInfo.IME_ACTION_DONE) ||
                        (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.loadUrlToWebview("javascript:wacInputReturn('" + textView.getText().toString().trim().replace("\\", "\\\\").replace("'", "\\'") + "')");
                        }
                    });
                    // Need to hide keyboard manually...
                    if(inputBoxEditTextHolder != null) {
                        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputBoxEditTextHolder.getWindowToken(), 0);
                    }
                    // The dialog is held in a field because this listener is created before the
                    // dialog exists.
                    if(inputDialogHolder != null) {
                        inputDialogHolder.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // Makes the soft keyboard show a Done key, which the listener above handles.
        inputBoxEditTextHolder.setImeOptions(EditorInfo.IME_ACTION_DONE);
        AlertDialog ad = builder.create();
        inputDialogHolder = ad;
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    @JavascriptInterface
    public boolean getUsesToolbar() {
        return activity.getResources().getString(R.string.use_toolbar).contentEquals("1");
    }

    @JavascriptInterface
    public void requestFacebookLogin() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.requestFacebookLogin();
            }
        });
    }

    @JavascriptInterface
    public boolean getAllowInlineMenu() {
        return activity.getResources().getString(R.string.allow_inline_menu).contentEquals("1");
    }

    /**
     * Records a premium impression, then starts the purchase flow through removeAds.
     */
    @JavascriptInterface
    public void goPremium() {
        activity.trackPremiumImpression();
        premiumHelper.removeAds();
    }

    /**
     * The social login getters return whatever the activity holds for the current login.
     */
    @JavascriptInterface
    public boolean getFacebookLogged() {
        return activity.getFacebookLoginStatus();
    }

    @JavascriptInterface
    public String getFacebookLoggedId() {
        return activity.getFacebookLoggedId();
    }

    @JavascriptInterface
    public String getFacebookAccessToken() {
        return activity.getFacebookAccessToken();
    }

    @JavascriptInterface
    public String getFacebookLoggedName() {
        return activity.getFacebookLoggedName();
    }

    /**
     * Copies a bundled asset to a file path through copyFile. An IOException is logged, not
     * thrown, so callers cannot tell whether the copy succeeded.
     */
    private void copyAsset(String sourceFileName, String destinationPath) {
        AssetManager assetManager = activity.getAssets();

        InputStream in = null;
        OutputStream out = null;
        String filename = sourceFileName;
        try {
            in = assetManager.open(filename);
            out = new FileOutputStream(destinationPath);

            copyFile(in, out);
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch(IOException e) {
            Log.e("Web App Core", "Failed to copy asset file: " + filename, e);
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1. It closes neither stream; the caller does.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Printing needs Android 4.4; older devices get a toast. Otherwise the HTML goes into an
     * off-screen WebView, and the print job starts only once that page has finished loading, since
     * printing earlier would capture an empty page.
     */
    @JavascriptInterface
    public void printDocument(String html) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            showToast("Unable to print!", null, null);
        } else {
            tmpPrintContent = html;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    WebView webView = new WebView(activity);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Returning false lets this WebView load any links itself instead of
                            // passing them to another app.
                            return false;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            createWebPrintJob(view);
                        }
                    });
                    webView.loadDataWithBaseURL(null, tmpPrintContent, "text/HTML", "UTF-8", null);
                }
            });
        }
    }

    /**
     * Names the job after the app, for example "MyApp Document", and uses default print
     * attributes, leaving paper and layout choices to the system print dialog.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager)activity.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        String jobName = activity.getString(R.string.app_name) + " Document";
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Needs the app behind HeliosHelper; without it the user is prompted to install it. The chosen
     * folder comes back through onActivityResult, which reports to the page through
     * workspaceChangeCallback.
     */
    @JavascriptInterface
    public void moveWorkspace() {
        if(HeliosHelper.isHeliosInstalled(activity)) {
            HeliosHelper.launchFolderPicker(activity, appTheme);
        } else {
            HeliosHelper.nagForHelios(activity, apeAppsPromotion.getPlatform(), activity.getString(R.string.app_name), "Move Workspace", null);
        }
    }

    /**
     * The chosen color string is placed between single quotes in a call to colorSelected.
     */
    @JavascriptInterface
    public void pickColor() {
        ColorPickerDialogFragment newFragment = new ColorPickerDialogFragment();
        newFragment.setOnColorSelectedListener(new ColorPickerDialogFragment.onColorSelectedListener() {
            @Override
            public void onColorSelected(final String color) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.loadUrlToWebview("javascript:colorSelected('" + color + "');");
                    }
                });
            }
        });
        newFragment.show(activity.getSupportFragmentManager(), "dialog");
    }

    @JavascriptInterface
    public void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the app name, and its content is the given text as plain text.
        ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Shares a file from appFolder through the FileProvider named by wac_file_provider, granting
     * read access to the receiving app. The MIME type is always text/plain, and the file name
     * becomes the subject. A rejected or missing file makes the page show an alert instead.
     */
    @JavascriptInterface
    public void sendFile(String fileName) {
        File fileToSend;
        try {
            fileToSend = resolveAppFile(fileName);
        } catch(IOException ex) {
            fileToSend = null;
        }
        String mimeType = "text/plain";
        if(fileToSend != null && fileToSend.exists()) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType(mimeType);
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getString(R.string.wac_file_provider), fileToSend));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_SUBJECT, fileName);
            activity.startActivity(Intent.createChooser(i, "Send File"));
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.loadUrlToWebview("javascript:showAlert(\"Unable to share this file!  You might need to save your changes first.\");");
                }
            });
        }
    }

    byte tmpExportBytes[];
    String tmpExportContent;

    /**
     * Needs the app behind HeliosHelper; without it the user is prompted and nothing is written.
     * The bytes go to appFolder/tmpexport.tmp, which each export overwrites. That file is then
     * handed to the save-as dialog with the suggested name. The outcome message returns through
     * onActivityResult as a toast.
     */
    @JavascriptInterface
    public void exportFileBytes(String filename, byte[] content) {
        if(!HeliosHelper.isHeliosInstalled(activity)) {
            HeliosHelper.nagForHelios(activity, apeAppsPromotion.getPlatform(), activity.getString(R.string.app_name), "Export File", null);
            return;
        }
        try {
            File file = new File(appFolder + "/tmpexport.tmp");
            if(!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream writer = new FileOutputStream(file);
            writer.write(content);
            writer.flush();
            writer.close();
            HeliosHelper.launchSaveAsDialog(activity, filename, appTheme, null, file, activity.getString(R.string.wac_file_provider));
        } catch(Exception ex) {
            ex.printStackTrace();
            showToast("Unable to save file!", null, null);
        }
    }

    @JavascriptInterface
    public void exportFile(String filename, String content) {
        // Text is encoded with the platform default charset before export.
        exportFileBytes(filename, content.getBytes());
    }

    /**
     * type is an extension without its dot, such as "json". It becomes the only allowed type in
     * the picker and is remembered for naming the import.
     */
    @JavascriptInterface
    public void importFile(String type) {
        if(HeliosHelper.isHeliosInstalled(activity)) {
            tmpBackupPathType = type;
            ArrayList<String> typeArray = new ArrayList<>();
            typeArray.add(type);
            HeliosHelper.launchFilePicker(activity, appTheme, typeArray);
        } else {
            HeliosHelper.nagForHelios(activity, apeAppsPromotion.getPlatform(), activity.getString(R.string.app_name), "Import File", null);
        }
    }

    /**
     * Reads a picked file as text: content URIs through the ContentResolver, anything else as a
     * plain file path. It fixes up the name, stores name and content, and calls notifyImportReady
     * so the page can fetch them with getImportName and getImportContent. Each failure stage shows
     * its own toast and stores nothing.
     */
    private void completeImport(Uri uri) {
        Log.d("Web App Core", "attempting to import: " + uri.getPath());
        String fileContent;
        String fileName;
        if(uri.getScheme().contentEquals("content")) {
            try {
                InputStream attachment = activity.getContentResolver().openInputStream(uri);
                if (attachment == null) {
                    showToast("Import Failed ex1", null, null);
                    return;
                }
                fileContent = convertStreamToString(attachment);
                fileName = uri.getLastPathSegment();
            } catch(Exception ex) {
                ex.printStackTrace();
                showToast("Import Failed ex2", null, null);
                return;
            }
        } else {
            try {
                fileContent = getStringFromFile(new File(uri.getPath()));
                fileName = new File(uri.getPath()).getName();
            } catch(Exception ex) {
                ex.printStackTrace();
                showToast("Import Failed ex3", null, null);
                return;
            }
        }
        // An empty name becomes "importfile." plus the type, for example "importfile.json".
        if(fileName == null || fileName.trim().length() == 0) {
            fileName = "importfile." + tmpBackupPathType;
        }
        // The check looks for ".type" anywhere in the name. With type "json", "notes" becomes
        // "notes.json", while "notes.json.bak" stays as it is.
        if(!fileName.contains("." + tmpBackupPathType)) {
            fileName = fileName + "." + tmpBackupPathType;
        }
        tmpImportBackContent = fileContent;
        tmpImportBackName = fileName;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String retFuncName = "javascript:notifyImportReady();";
                    activity.callWebviewFunction(retFuncName);
                } catch(Exception ex) {
                    ex.printStackTrace();
                    showToast("Import Failed ex4", null, null);
                }
            }
        });
    }

    @JavascriptInterface
    public String getImportName() {
        return tmpImportBackName;
    }

    @JavascriptInterface
    public String getImportContent() {
        return tmpImportBackContent;
    }

    /**
     * Turns shake callbacks on or off and sets the threshold. The scaled shake value must be
     * strictly greater than sensitivity, so 2 fires at 3 and above.
     */
    @JavascriptInterface
    public void setSensorActivation(boolean active, int sensitivity) {
        reportingShake = active;
        shakeSensitivity = sensitivity;
    }

    /**
     * Clears both this object's launch file and the activity's copy.
     */
    @JavascriptInterface
    public void clearOutLaunchFile() {
        launchFile = null;
        activity.clearLaunchFile();
    }

    /**
     * Checks only that a launch file is set, not that it still exists. openLaunchFile and
     * getLaunchFileName also check existence and return "" when it is gone.
     */
    @JavascriptInterface
    public boolean doesLaunchFileExist() {
        boolean exists = false;
        if(launchFile != null) {
            exists = true;
            Log.d("Web App Core", "Returning launch file exists!");
        } else {
            Log.d("Web App Core", "Returning launch file DOES NOT exist!");
        }
        return exists;
    }

    /**
     * Returns "" when there is no launch file, it no longer exists or it cannot be read. Otherwise
     * line endings are normalized as in openFile.
     */
    @JavascriptInterface
    public String openLaunchFile() {
        String s = "";
        if(launchFile != null && launchFile.exists()) {
            s = "";
            try {
                s = getStringFromFile(launchFile);
            } catch(Exception ex) {
            }
        }
        return s;
    }

    @JavascriptInterface
    public String getLaunchFileName() {
        String name = "";
        if(launchFile != null && launchFile.exists()) {
            Log.d("Web App Core", "Returning launch file name: " + launchFile.getName());
            name = launchFile.getName();
        }
        return name;
    }

    /**
     * Opening the options menu shows the toolbar's overflow items.
     */
    @JavascriptInterface
    public void toggleToolbar() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.openOptionsMenu();
            }
        });
    }

    /**
     * Overwrites the launch file with default-charset text only while it still exists, so a
     * deleted launch file is not recreated. Failures are only logged.
     */
    @JavascriptInterface
    public void saveLaunchFile(String content) {
        if(launchFile != null && launchFile.exists()) {
            try {
                FileOutputStream writer = new FileOutputStream(launchFile);
                writer.write(content.getBytes());
                writer.flush();
                writer.close();
            } catch (Exception ex) {
                Log.e(activity.getString(R.string.app_name), "File save error!");
                if (ex.getMessage() != null) {
                    Log.e(activity.getString(R.string.app_name), ex.getMessage());
                }
            }
        }
    }

    @JavascriptInterface
    public void addToolbarItem(final String name, final String tag, final String icon, final boolean secondary) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.addToolbarItem(name, tag, icon, secondary);
            }
        });
    }

    @JavascriptInterface
    public void resetToolbar() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.resetToolbar();
            }
        });
    }

    /**
     * Must be called before addNativeListItem, which adds to the list created here. Each call
     * starts a fresh list.
     */
    @JavascriptInterface
    public void beginNativeListDump() {
        nativeListItems = new ArrayList<NativeListItem>();
    }

    /**
     * A non-null image path is taken as relative to the bundled html5/app assets; null means no
     * image. The item also becomes the target for addOverflowToLastListItem.
     */
    @JavascriptInterface
    public void addNativeListItem(String image, String title, String titleColor, String description, String status, String statusColor, String tag) {
        if(image != null) {
            image = "assets://html5/app/" + image;
        }
        NativeListItem nli = new NativeListItem(image, title, titleColor, description, status, statusColor, null, tag);
        lastNativeListItem = nli;
        nativeListItems.add(nli);
    }

    /**
     * Attaches overflow data to the most recently added item. It is ignored when no item has been
     * added yet, and a non-null icon gets the same asset prefix as list images.
     */
    @JavascriptInterface
    public void addOverflowToLastListItem(String pre, String post, String color, String icon) {
        if(lastNativeListItem != null) {
            if(icon != null) {
                icon = "assets://html5/app/" + icon;
            }
            NativeListItemOverflow overflow = new NativeListItemOverflow(pre, post, color, icon);
            lastNativeListItem.addOverflowItem(overflow);
        }
    }

    /**
     * Shows the collected items in a dialog, dark on TV devices and tinted with the theme. A
     * selected item's tag is inserted into wacListCallback without quotes, so a tag of 3 arrives
     * as a number; a text tag must carry its own quotes to arrive as a string.
     */
    @JavascriptInterface
    public void showNativeList(final String title, final String dismiss) {
        Boolean useDark = false;
        if(getIsTvDevice()) {
            useDark = true;
        }
        NativeListDialog nld = NativeListDialog.newInstance(title, dismiss, useDark, appTheme, false);
        nld.setList(nativeListItems);
        nld.setOnDialogOptionSelectedListener(new NativeListDialog.onDialogOptionSelectedListener() {
            @Override
            public void onDialogOptionSelected(NativeListItem nli) {
                final String tag = nli.getTag();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.loadUrlToWebview("javascript:wacListCallback(" + tag + ");");
                    }
                });
            }
        });
        nld.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Decodes a PNG data URL on a background thread, flattens it onto white, saves it under
     * Pictures and optionally shares it.
     */
    private class saveImageTask extends AsyncTask<String, Void, Bitmap> {
        private String fileData;

        protected Bitmap doInBackground(String... params) {
            fileData = params[0];
            // Spaces become '+' before decoding; the base64 alphabet has no space, so any space
            // stands for a '+'.
            fileData = fileData.replace("data:image/png;base64,", "");
            fileData = fileData.replace(" ", "+");
            InputStream stream = new ByteArrayInputStream(Base64.decode(fileData.getBytes(), Base64.DEFAULT));
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // Drawing the decoded image onto a white canvas of the same size turns transparent
            // pixels white. The source bitmap is then recycled to free its memory.
            Bitmap imageWithBG = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            imageWithBG.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(imageWithBG);
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
            return imageWithBG;
        }

        /**
         * Runs on the UI thread. The image is saved to Pictures/<app
         * name>/capture_<milliseconds>.png on external storage, and the media scanner is asked to
         * index it so galleries can list it.
         */
        protected void onPostExecute(Bitmap result) {
            if(result != null){
                File folder = new File(Environment.getExternalStorageDirectory() + "/" + "Pictures" + "/" + activity.getString(R.string.app_name) + "/");
                if(!folder.exists()) {
                    folder.mkdirs();
                }
                Date date = new Date();
                String timestamp = Long.toString(date.getTime());
                String newFilePath = Environment.getExternalStorageDirectory() + "/" + "Pictures" + "/" + activity.getString(R.string.app_name) + "/" + "capture_" + timestamp + ".png";
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(new File(newFilePath));
                    result.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    MediaScannerConnection.scanFile(activity, new String[]{new File(newFilePath).getPath()}, new String[]{"image/png"}, null);
                } catch(Exception ex) {
                }
                // The flag is reset before sharing, so each capture shares at most once.
                if(shareAfter) {
                    shareAfter = false;
                    if (activity.getFacebookLoginStatus()) {
                        activity.sharePictureToFacebook(result);
                    } else {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // setFlags replaces any existing flags with just the read grant the
                        // receiving app needs for the stream URI.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri contentURI = FileProvider.getUriForFile(activity, activity.getString(R.string.wac_file_provider), new File(newFilePath));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentURI);
                        } else {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(newFilePath).getAbsolutePath()));
                        }
                        shareIntent.setType("image/png");
                        activity.startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    }
                }
            }
        }
    }

    /**
     * Downloads the URL in params[0] to the path in params[1] with HttpRequest on a background
     * thread, and returns null.
     */
    private class AudioDownloadTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            String audioFileUrl = params[0];
            String targetFileName = params[1];
            File output = new File(targetFileName);
            HttpRequest.get(audioFileUrl).receive(output);
            return null;
        }
    }

    /**
     * Request code for the image picker. It must differ from the HeliosHelper and high score
     * request codes, since onActivityResult tells results apart only by this value.
     */
    private static final int PICK_IMAGE_ID = 140;
}
