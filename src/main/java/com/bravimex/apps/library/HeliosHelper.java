package com.bravimex.apps.library;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * HeliosHelper
 * Description: functions for implementing the Helios File Manager in your own app.
 */

public class HeliosHelper {

    /**
     * Check to see if the Helios File Manager is installed
     *
     * @param context  Context from any activity
     * @return If the package exists
     */
    public static boolean isHeliosInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            // The lookup throws NameNotFoundException when the package is absent, so app_installed
            // stays false in that case.
            pm.getPackageInfo("com.bravimex.apps.filebrowser", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {}
        return app_installed;
    }

    /**
     * Nag users to get the Helios File Manager.
     *
     * @param context  Context from any activity
     * @param platformId  Store code: "2" Google Play, "3" Amazon, "7" Samsung, anything else opens the web page
     * @param appName  Name of your app (such as "Helios Music")
     * @param featureName  Feature name in your app that uses the File Manager (such as "Backup to Cloud Storage")
     * @param optionalAnalyticsHelper  (Optional) Pass a reference to your AnalyticsHelper instance
     */
    public static void nagForHelios(
            final Context context,
            String platformId,
            final String appName,
            final String featureName,
            final AnalyticsHelper optionalAnalyticsHelper) {

        // Report the nag
        if (optionalAnalyticsHelper != null) optionalAnalyticsHelper.trackEvent("Helios Nag", "Download", "Presented", false);

        // Build the custom URI for the Helios App
        String defaultHeliosLocation = "http://market.example/helios-file-manager.html";
        // platformId must not be null, since contentEquals is called on it directly. The three
        // checks are exact matches, so at most one replaces the web page default.
        if (platformId.contentEquals("2"))
            defaultHeliosLocation = "market://details?id=com.bravimex.apps.filebrowser";
        if (platformId.contentEquals("3"))
            defaultHeliosLocation = "amzn://apps/android?p=com.bravimex.apps.filebrowser";
        if (platformId.contentEquals("7"))
            defaultHeliosLocation = "sam://details?id=com.bravimex.apps.filebrowser";
        // defaultHeliosLocation is reassigned above, so the click listener needs this separate
        // final copy to capture it.
        final String lockedDownHeliosLocation = defaultHeliosLocation;

        // Prepare the dialog
        final AlertDialog.Builder uBuilder = new AlertDialog.Builder(context);
        uBuilder.setTitle("Helios File Manager");
        // Cancelable lets the back key or an outside tap dismiss the dialog. That path runs the
        // cancel listener below, not the negative button.
        uBuilder.setCancelable(true);
        uBuilder.setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent launchHelios = new Intent(Intent.ACTION_VIEW);
                launchHelios.setData(Uri.parse(lockedDownHeliosLocation));
                context.startActivity(launchHelios);
                if (optionalAnalyticsHelper != null)
                    optionalAnalyticsHelper.trackEvent("Helios Nag", "Download", "Accepted", false);
            }
        });
        uBuilder.setNegativeButton("Not now.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (optionalAnalyticsHelper != null)
                    optionalAnalyticsHelper.trackEvent("Helios Nag", "Download", "Rejected", false);
            }
        });
        // A cancel is logged as "Rejected", the same label as "Not now.", so both ways of
        // declining report one event.
        uBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (optionalAnalyticsHelper != null)
                    optionalAnalyticsHelper.trackEvent("Helios Nag", "Download", "Rejected", false);
            }
        });
        uBuilder.setMessage("The " + featureName + " feature in " + appName + " requires functionality from the free Helios File Manager app.  Do you want to get Helios to upgrade the capabilities of " + appName + "?");
        AlertDialog uError = uBuilder.create();
        uError.show();
    }

    /** ********************************************************************
     ** Deep File Browsing Integration
     ** ********************************************************************/

    /**
     * Request codes for file browsing.
     */
    public static final int REQUEST_FILEBROWSER_SAVE_AS = 9411;
    /**
     * These codes come back as requestCode in the caller's onActivityResult. They must stay
     * distinct so each result matches the picker that produced it.
     */
    public static final int REQUEST_FILEBROWSER_FOLDER = 9412;
    public static final int REQUEST_FILEBROWSER_FILE = 9413;

    /**
     * Launch the Helios Save As dialog.
     * (Default Intent with Bundle extras.)
     *
     * @param context  Pass a reference to this activity
     * @param fileName  The default filename for the "Save As" dialog
     * @param themeName  (Optional) Theme name passed to Helios
     * @param fileTypes  (Optional) ArrayList of supported document/media formats
     * @param tempFileToSend  (Optional) A file object to share with Helios
     * @param requestAuthority  (Optional) FileProvider authority for tempFileToSend; without it a file:// Uri is sent
     */
    public static void launchSaveAsDialog(
            Activity context,
            String fileName,
            String themeName,
            ArrayList<String> fileTypes,
            File tempFileToSend,
            String requestAuthority) {

        // A content Uri is built through FileProvider when an authority is given, otherwise a
        // plain file Uri.
        Uri uriToGrant = null;
        if (tempFileToSend != null) {
            if (requestAuthority != null) {
                uriToGrant = FileProvider.getUriForFile(context, requestAuthority, tempFileToSend);
            } else {
                uriToGrant = Uri.fromFile(tempFileToSend);
            }
        }
        Intent saveFileAsIntent = new Intent();
        saveFileAsIntent.setComponent(new ComponentName("com.bravimex.apps.filebrowser", "com.bravimex.apps.filebrowser.SaveAsDialog"));
        if (uriToGrant != null) {
            // Read and write access on the Uri is granted to the Helios package directly, before
            // the activity starts.
            context.grantUriPermission("com.bravimex.apps.filebrowser", uriToGrant, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            saveFileAsIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            saveFileAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            saveFileAsIntent.putExtra(Intent.EXTRA_STREAM, uriToGrant);
        }

        // When the caller passes a list, types is that same list, so an extension taken from
        // fileName is appended to the caller's list itself.
        ArrayList<String> types = fileTypes;
        if (types == null) types = new ArrayList<>();
        Bundle extras = new Bundle();
        if (fileName != null) {
            if (fileName.contains(".")) {
                // The name is split at its last dot: "report.v2.txt" gives default_name
                // "report.v2" and adds type "txt". ".txt" has an empty first part, so only the
                // type is added. "notes." splits to one element because trailing empty parts are
                // dropped, giving default_name "notes" and no type.
                String[] nameparts = fileName.split("\\.(?=[^.]*$)");
                Log.d("Web App Core", "sent name: "+fileName);
                Log.d("Web App Core","nameparts length: "+nameparts.length);
                if (nameparts.length > 1) types.add(nameparts[1]);
                if (nameparts.length > 0 && nameparts[0].length() > 0) extras.putString("default_name", nameparts[0]);
            } else {
                extras.putString("default_name", fileName);
            }
        }
        // Types are joined with commas and no spaces, so ["pdf","txt"] becomes "pdf,txt". No
        // allowed_types extra is sent when the list is empty.
        if (types.size() > 0) {
            String allowedTypes = "";
            for (int fileCount = 0; fileCount < types.size(); fileCount++) {
                if (fileCount > 0) allowedTypes += ",";
                allowedTypes += types.get(fileCount);
            }
            extras.putString("allowed_types", allowedTypes);
        }
        if (themeName != null) extras.putString("theme_color", themeName);
        saveFileAsIntent.putExtras(extras);

        context.startActivityForResult(saveFileAsIntent, REQUEST_FILEBROWSER_SAVE_AS);
    }

    /**
     * Launch the Helios folder picker.
     * (Default Intent with Bundle extras.)
     *
     * @param context Pass a reference to this activity
     * @param themeName (Optional) Theme name passed to Helios
     */
    public static void launchFolderPicker(
            Activity context,
            String themeName) {

        Intent selectFolderIntent = new Intent();
        // This is the same PickerDialog component the file picker uses. Only picker_method,
        // "folder" here, tells them apart.
        selectFolderIntent.setComponent(new ComponentName("com.bravimex.apps.filebrowser", "com.bravimex.apps.filebrowser.PickerDialog"));

        Bundle extras = new Bundle();
        extras.putString("picker_method", "folder");
        if (themeName != null) extras.putString("theme_color", themeName);
        selectFolderIntent.putExtras(extras);

        context.startActivityForResult(selectFolderIntent, REQUEST_FILEBROWSER_FOLDER);
    }

    /**
     * Launch the Helios file picker.
     * (Default Intent with Bundle extras.)
     *
     * @param context  Pass a reference to this activity
     * @param themeName  (Optional) Theme name passed to Helios
     * @param fileTypes  (Optional) ArrayList of file matching formats
     */
    public static void launchFilePicker(
            Activity context,
            String themeName,
            ArrayList<String> fileTypes) {

        Intent selectFileIntent = new Intent();
        selectFileIntent.setComponent(new ComponentName("com.bravimex.apps.filebrowser", "com.bravimex.apps.filebrowser.PickerDialog"));

        Bundle extras = new Bundle();
        if (fileTypes != null && fileTypes.size() > 0) {
            String allowedTypes = "";
            for (int fileCount = 0; fileCount < fileTypes.size(); fileCount++) {
                if (fileCount > 0) allowedTypes += ",";
                allowedTypes += fileTypes.get(fileCount);
            }
            extras.putString("allowed_types", allowedTypes);
        }
        extras.putString("picker_method", "file");
        // This is the calling app's own package name, taken from the application context.
        extras.putString("ret_package_name", context.getApplicationContext().getPackageName());
        if (themeName != null) extras.putString("theme_color", themeName);
        selectFileIntent.putExtras(extras);

        context.startActivityForResult(selectFileIntent, REQUEST_FILEBROWSER_FILE);
    }
}
