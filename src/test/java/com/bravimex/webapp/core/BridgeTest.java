/*
 * Tests the bridge calls the page uses for files in the app folder, saved variables, toasts,
 * dialogs, an input box, the native list and the colour picker. Each test drives a WebAppInterface
 * from a fresh TestApp and clicks the resulting Android view as a user would. It then compares the
 * javascript: URL the app loaded back into the page, read through lastUrl(). Views inside dialogs
 * are found with TestApp.find, and dialog fragments by their "dialog" tag.
 */
package com.bravimex.webapp.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void filesAreSavedListedOpenedAndDeletedInTheAppFolderOnly() throws Exception {
        TestApp app = new TestApp();
        WebAppInterface page = app.bridge();
        page.saveFile("song.txt", "la la");
        page.saveFileBytes("tune.bin", new byte[]{1, 2, 3});
        // The listing is a "|"-separated string. Wrapping it in "|" on both sides lets the
        // contains check match whole names only, so "song.txt" cannot match part of a longer name.
        assertTrue(("|" + page.getFileListing() + "|").contains("|song.txt|"));
        assertTrue(("|" + page.getFileListing() + "|").contains("|tune.bin|"));
        // Text comes back with a trailing newline, and a deleted or absent file opens as the empty
        // string.
        assertEquals("la la\n", page.openFile("song.txt"));
        page.deleteFile("song.txt");
        assertEquals("", page.openFile("song.txt"));
        // The app folder's path is kept in the "prefs" preferences under init_folder_path; the
        // test reads it to look one level above the folder.
        String folder = app.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("init_folder_path", null);
        // A name starting with "../" must not let the file be written outside the app folder.
        page.saveFile("../escaped.txt", "nope");
        assertFalse(new File(new File(folder).getParentFile(), "escaped.txt").exists());
        // This path steps out of the app folder and back into it, so it still names tune.bin, and
        // the file is sent.
        page.sendFile("../" + new File(folder).getName() + "/tune.bin");
        Intent chooser = Shadows.shadowOf(app.activity).getNextStartedActivity();
        assertEquals("android.intent.action.CHOOSER", chooser.getAction());
        // Sent as a content URI that the app's FileProvider serves, as Android 7 and later require
        Uri sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", sent.getScheme());
        // The first byte read through the provider is 1, the first byte that saveFileBytes wrote.
        assertEquals(1, app.activity.getContentResolver().openInputStream(sent).read());
        // A missing file is reported to the page with a showAlert call instead of a share.
        page.sendFile("missing.txt");
        assertTrue(app.lastUrl().startsWith("javascript:showAlert("));
    }

    @Test
    public void varsAreKeptUnderTheirNames() {
        WebAppInterface page = new TestApp().bridge();
        page.saveVar("level", "3");
        assertEquals("3", page.returnVar("level"));
        // A name that was never saved gives null, not an empty string.
        assertNull(page.returnVar("never_saved"));
    }

    @Test
    public void toastShowsTextAndItsActionReachesThePage() {
        TestApp app = new TestApp();
        // The action label "undo" is shown upper-cased as "UNDO", and passing an icon makes the
        // toast's image visible.
        app.bridge().showToast("Saved", "icon.png", "undo");
        // The toast is posted to the main thread, so the looper runs before the test looks it up.
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        TextView action = toast.getView().findViewById(R.id.wac_custom_toast_action);
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.wac_custom_toast_text)).getText().toString());
        assertEquals("UNDO", action.getText().toString());
        assertEquals(View.VISIBLE, toast.getView().findViewById(R.id.wac_custom_toast_image).getVisibility());
        action.performClick();
        assertEquals("javascript:onToastActionPressed();", app.lastUrl());
    }

    @Test
    public void dialogChoicesAndInputBoxAnswerThePage() {
        TestApp app = new TestApp();
        app.bridge().showDialog("Keep it?", "Song", "Keep", "Drop");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // showDialog's negative button gives wacChoice2, and showChoice's positive button gives
        // wacChoice1.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("javascript:wacChoice2();", app.lastUrl());
        app.bridge().showChoice("Again?", "Yes", "No");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:wacChoice1();", app.lastUrl());

        app.bridge().inputBox("Name it", "Save");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The typed text is " Kitty's \tune " with a real backslash. The page receives it trimmed,
        // with the quote escaped as \' and the backslash doubled, so it stays a valid
        // single-quoted JavaScript string.
        TestApp.find(dialog.getWindow().getDecorView(), EditText.class).setText(" Kitty's \\tune ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:wacInputReturn('Kitty\\'s \\\\tune')", app.lastUrl());
        // With null as the second argument, cancelling returns the bare JavaScript null, not a
        // quoted string.
        app.bridge().inputBox("Name it", null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("javascript:wacInputReturn(null)", app.lastUrl());
    }

    @Test
    public void nativeListReturnsTheChosenTag() {
        TestApp app = new TestApp();
        WebAppInterface page = app.bridge();
        page.beginNativeListDump();
        // Items are collected between beginNativeListDump and showNativeList. The overflow
        // attaches to the last item added, Piano, so the list still has two rows.
        page.addNativeListItem(null, "Piano", "#ff0000", "Keys", "new", null, "1");
        page.addOverflowToLastListItem("by", "Kit", null, null);
        page.addNativeListItem(null, "Drums", null, null, null, null, "2");
        page.showNativeList("Instruments", "Close");
        ShadowLooper.idleMainLooper();
        DialogFragment list = (DialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView items = list.getView().findViewById(R.id.nlv_list);
        assertEquals(2, items.getAdapter().getCount());
        // Clicking position 1, the second row "Drums", returns that item's tag "2", not its
        // position.
        items.performItemClick(null, 1, 1);
        assertEquals("javascript:wacListCallback(2);", app.lastUrl());
    }

    @Test
    public void colourPickerReturnsTheChosenColour() {
        TestApp app = new TestApp();
        app.bridge().pickColor();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag("dialog");
        GridLayout grid = TestApp.find(picker.getDialog().getWindow().getDecorView(), GridLayout.class);
        // The sixth swatch is clicked, and its content description is the colour string the page
        // receives in colorSelected.
        View swatch = grid.getChildAt(5);
        swatch.performClick();
        assertEquals("javascript:colorSelected('" + swatch.getContentDescription() + "');", app.lastUrl());
    }
}
