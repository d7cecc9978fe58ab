/*
 * Exercises the bridge calls that reach device services: camera image picking, saving and sharing
 * screenshots, text sharing and the clipboard, audio focus, speech, vibration and shake detection.
 * It also covers launch files, licence key activation, the file-browser workspace, info getters
 * and the Facebook SDK login and share path. Each test builds a TestApp and calls WebAppInterface
 * methods through bridge(). It then uses Robolectric shadows to play the system's side (permission
 * answers, activity results, sensor events) and checks the started intents, dialogs, files or
 * JavaScript sent back to the page. Work that finishes off the main thread is polled with
 * TestApp.await, and posted UI work is run with ShadowLooper.idleMainLooper.
 */
package com.bravimex.webapp.core;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.bravimex.apps.library.HeliosHelper;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BridgeServicesTest {

    /**
     * Returns a 4 by 4 PNG as Base64 with NO_WRAP, so no line breaks end up inside the data: URL
     * that the screenshot tests build from it.
     */
    private static String pngBase64() {
        return Base64.encodeToString(TestApp.png(4, 4), Base64.NO_WRAP);
    }

    @Test
    public void imagePickAsksForTheCameraThenSendsThePictureBackAsPng() {
        TestApp app = new TestApp();
        app.bridge().pickImage();
        // pickImage first asks for CAMERA. The request code recorded here must be passed back, so
        // the activity can match the answer to this request.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        Shadows.shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted in the shadow first, and the callback is then delivered with
        // result 0, which is PackageManager.PERMISSION_GRANTED, so the permission check and the
        // callback agree.
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The result carries the bitmap in the "data" extra, the way a camera capture returns its
        // thumbnail; a 4 by 4 ARGB bitmap is enough for the app to encode.
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        app.activity.onActivityResult(picker.requestCode, Activity.RESULT_OK, picked);
        // The image reaches the page through evaluateJavascript posted to the main thread, so the
        // looper is idled before the last evaluated script is read.
        ShadowLooper.idleMainLooper();
        assertTrue(app.web().getLastEvaluatedJavascript().startsWith("wacImageBack('data:image/png;base64,"));
    }

    @Test
    public void screenshotIsSavedToPicturesAndShared() throws Exception {
        final TestApp app = new TestApp();
        // The second argument, true, asks for the saved picture to be shared as well as stored.
        app.bridge().saveScreenFromData("data:image/png;base64," + pngBase64(), true);
        final File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures/Musical Kittens");
        // Saving finishes off the main thread, so the test polls until an activity has been
        // started before it counts files; the folder must then hold exactly one picture.
        TestApp.await(() -> Shadows.shadowOf(app.activity).peekNextStartedActivity() != null);
        assertEquals(1, pictures.list().length);
        // The started activity is a chooser. The real share intent sits in its EXTRA_INTENT and
        // must offer the file as a content URI.
        Intent share = Shadows.shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void shareOpenAndCopyText() {
        TestApp app = new TestApp();
        app.bridge().nativeShare("Listen!");
        // nativeShare posts the share to the main thread, so no activity is started until the
        // looper runs.
        ShadowLooper.idleMainLooper();
        Intent share = Shadows.shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listen!", share.getStringExtra(Intent.EXTRA_TEXT));
        // navigateExternal starts its activity at once, without an idle, and the intent's data
        // string is the URL unchanged.
        app.bridge().navigateExternal("https://apps.example/help");
        assertEquals("https://apps.example/help", Shadows.shadowOf(app.activity).getNextStartedActivity().getDataString());
        app.bridge().copyText("meow");
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("meow", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void soundSpeechVibrationAndShake() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered with the sensor service before the app exists, so
        // getDefaultSensor returns it both to the app and to the test below.
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        final List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer the app creates is recorded so the test can check the last one. Each is
        // also set to emulate a device's handling of calls made in the wrong state, rather than
        // failing the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
            players.add(player);
        });
        // Every media source reports a 1000 ms duration and a 0 ms preparation delay, so the
        // looping clip is prepared as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestApp app = new TestApp();
        app.bridge().loopAudio("theme"); // src/test/assets holds the page's clip
        ShadowLooper.idleMainLooper();
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        // Looping audio asks for AUDIOFOCUS_GAIN, which is long-term focus, and the activity
        // records that it held focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, Shadows.shadowOf(audio).getLastAudioFocusRequest().durationHint);
        assertTrue(app.activity.getHadAudioFocus());
        // Pausing and then resuming the activity must leave the most recently created player
        // playing again.
        app.controller.pause().resume();
        assertTrue(players.get(players.size() - 1).isPlaying());
        app.bridge().doTTS("Meow");
        assertEquals("Meow", Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // Vibrates for 200 ms; stopVibration must then cancel the vibration on the same system
        // Vibrator.
        app.bridge().vibratePhone(200);
        Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, Shadows.shadowOf(vibrator).getMilliseconds());
        app.bridge().stopVibration();
        assertTrue(Shadows.shadowOf(vibrator).isCancelled());
        app.bridge().setSensorActivation(true, 1);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A single accelerometer reading with x 30, y 20 and z 0 is enough for the app to report a
        // shake. It loads the sakeEventCallback URL while the event is delivered, so no looper
        // idle is needed before the check.
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 20f, 0f}).build());
        assertEquals("javascript:sakeEventCallback();", app.lastUrl());
    }

    @Test
    public void launchFileIsOpenedAndSavedBack() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.kit");
        FileOutputStream out = new FileOutputStream(song);
        out.write("do re mi".getBytes());
        out.close();
        // A VIEW intent with a file URI hands the app a file to open at launch; getLaunchFileName
        // gives the file's own name.
        TestApp app = new TestApp(new Intent(Intent.ACTION_VIEW, Uri.fromFile(song)), true);
        WebAppInterface page = app.bridge();
        assertTrue(page.doesLaunchFileExist());
        assertEquals("song.kit", page.getLaunchFileName());
        // File text comes back with a trailing newline added, so "do re mi" reads as "do re mi\n".
        // Saving overwrites the same file, and it reads back the same way.
        assertEquals("do re mi\n", page.openLaunchFile());
        page.saveLaunchFile("fa so la");
        assertEquals("fa so la\n", page.openLaunchFile());
        // After clearOutLaunchFile, doesLaunchFileExist turns false.
        page.clearOutLaunchFile();
        assertFalse(page.doesLaunchFileExist());
    }

    @Test
    public void licenceKeyFileGoesToTheActivationAndNothingTurnsPremium() throws Exception {
        File key = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upgrade.amk");
        FileOutputStream out = new FileOutputStream(key);
        // The key file holds the Base64 of a JSON object with keyid, license and appid; its appid
        // matches the market id 1001 that getApeMarketId returns.
        out.write(Base64.encode("{\"keyid\":\"7\",\"license\":\"abc\",\"appid\":\"1001\"}".getBytes(), Base64.DEFAULT));
        out.close();
        // The vendor server is set up before the app is built, because the activation starts while
        // the activity handles its launch intent.
        TestApp.server();
        final TestApp app = new TestApp(new Intent(Intent.ACTION_VIEW, Uri.fromFile(key)), true);
        // A key file goes to activation rather than being kept as a launch file, so the page sees
        // no launch file.
        assertFalse(app.bridge().doesLaunchFileExist());
        // The activation answer arrives off the main thread, so the test waits for the error
        // dialog; the premium flag stays false after the failed activation.
        TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Activation Error", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("This license key could not be activated.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(app.bridge().getIsPremium());
    }

    @Test
    public void heliosMovesTheWorkspaceExportsAndImportsAFile() throws Exception {
        TestApp app = new TestApp();
        app.bridge().moveWorkspace();
        // Without the file-browser package installed, moving the workspace shows a dialog instead,
        // and exporting leaves no temporary export file behind.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        app.bridge().exportFile("Song v1.2.kit", "do");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Musical Kittens/tmpexport.tmp").exists());

        // Installing a package with this name makes the app use HeliosHelper's browser for picking
        // folders and files.
        PackageInfo helios = new PackageInfo();
        helios.packageName = "com.bravimex.apps.filebrowser";
        Shadows.shadowOf(app.activity.getPackageManager()).installPackage(helios);
        app.bridge().moveWorkspace();
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(HeliosHelper.REQUEST_FILEBROWSER_FOLDER, picker.requestCode);
        File moved = new File(Environment.getExternalStorageDirectory(), "Moved");
        // Returning the "Moved" folder changes the workspace and tells the page with
        // workspaceChangeCallback(true); later saves land in that folder.
        app.activity.onActivityResult(HeliosHelper.REQUEST_FILEBROWSER_FOLDER, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(moved)));
        assertEquals("javascript:workspaceChangeCallback(true);", app.lastUrl());
        app.bridge().saveFile("after.txt", "moved");
        assertTrue(new File(moved, "after.txt").exists());
        // A second, freshly built app also saves into "Moved", so the chosen folder is stored and
        // not held only by the first activity.
        new TestApp().bridge().saveFile("restarted.txt", "still moved");
        assertTrue(new File(moved, "restarted.txt").exists());
        // The save-as request splits the name at its last dot: "Song v1.2.kit" gives default_name
        // "Song v1.2" and allowed_types "kit", keeping the dot inside "v1.2". The browser is
        // granted read and write access on the URI, and the intent has no other flags.
        app.bridge().exportFile("Song v1.2.kit", "do");
        Intent saveAs = Shadows.shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals("Song v1.2", saveAs.getStringExtra("default_name"));
        assertEquals("kit", saveAs.getStringExtra("allowed_types"));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, saveAs.getFlags());

        File incoming = new File(moved, "tune");
        FileOutputStream out = new FileOutputStream(incoming);
        // The content holds a quote and a backslash. getImportContent returns them unescaped, plus
        // a trailing newline.
        out.write("it's C:\\dir".getBytes());
        out.close();
        app.bridge().importFile("kit");
        assertEquals(HeliosHelper.REQUEST_FILEBROWSER_FILE, Shadows.shadowOf(app.activity).getNextStartedActivityForResult().requestCode);
        // The picked file "tune" has no extension, so the import name gains the requested type:
        // "kit" makes it "tune.kit". After the looper runs, notifyImportReady tells the page
        // through evaluateJavascript, and the page then pulls the name and the content.
        app.activity.onActivityResult(HeliosHelper.REQUEST_FILEBROWSER_FILE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(incoming)));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:notifyImportReady();", app.web().getLastEvaluatedJavascript());
        assertEquals("tune.kit", app.bridge().getImportName());
        assertEquals("it's C:\\dir\n", app.bridge().getImportContent());
    }

    @Test
    public void infoGettersFanMailAndFinish() {
        TestApp app = new TestApp();
        WebAppInterface page = app.bridge();
        // Platform "2", market id "1001" and the share URL are fixed values of this app. Here an
        // upgrade is reported as available while premium is false.
        assertEquals("2", page.getPlatform());
        assertEquals("1001", page.getApeMarketId());
        assertEquals("https://store.vendor.example/musical-kittens.html", page.getShareUrl());
        assertTrue(page.getUsesToolbar());
        assertFalse(page.getIsPremium());
        assertTrue(page.checkIfUpgradeAvailable());
        // Fan mail goes out through a chooser whose inner intent carries the subject line.
        page.showFanmail();
        Intent mail = Shadows.shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Fan Mail for Musical Kittens", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // doFinish finishes the activity before the call that fails on the JVM, so isFinishing
        // holds even after the NoSuchMethodError is caught.
        try {
            page.doFinish();
        } catch (NoSuchMethodError jvmHasNoRunFinalizersOnExit) {
            // Android's System has it; the JVM that runs Robolectric does not, so the exit stops here
        }
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void facebookLoginStateFollowsTheSdkAndSharesGoToItsDialog() throws Exception {
        final TestApp app = new TestApp();
        // No SDK token is set yet, so the app reports no login.
        assertFalse(app.bridge().getFacebookLogged());
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", "1000000000000001", "42",
                null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("42", "Kit", null, "Ten", "Kit Ten", null));
        // The SDK's change notifications are delivered on the main looper. After they arrive, the
        // app reports the login and pushes onFacebookStatusChange(true) to the page.
        ShadowLooper.idleMainLooper();
        assertTrue(app.bridge().getFacebookLogged());
        assertEquals("42", app.bridge().getFacebookLoggedId());
        assertEquals("token-1", app.bridge().getFacebookAccessToken());
        assertEquals("Kit Ten", app.bridge().getFacebookLoggedName());
        assertEquals("javascript:onFacebookStatusChange(true)", app.lastUrl());
        // With a login in place, text sharing goes to the SDK's FacebookActivity instead of a
        // system share.
        app.bridge().nativeShare("Listen!");
        ShadowLooper.idleMainLooper();
        assertEquals("com.facebook.FacebookActivity",
                Shadows.shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
        // A screenshot share also opens FacebookActivity, but only once the picture has been saved
        // off the main thread, so the test waits.
        app.bridge().saveScreenFromData("data:image/png;base64," + pngBase64(), true);
        TestApp.await(() -> Shadows.shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent dialog = Shadows.shadowOf(app.activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
        // The photo goes to the dialog as a content URI that the app's FacebookContentProvider serves
        String[] media = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getStringArray("media");
        InputStream photo = app.activity.getContentResolver().openInputStream(Uri.parse(media[0]));
        assertTrue(photo.read() >= 0); // the stored photo, not an empty stream
    }

    @After
    public void forgetTheStaticsOfThisTest() throws Exception {
        // The SDK keeps its current token and profile in statics that outlive one test
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
