package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Description: Finds the file that an app was opened with (a VIEW intent). A file:// Uri is used as
 * it is; a content:// Uri is copied into the cache folder under its display name.
 * Package: com.bravimex.apps.library
 */
public class LaunchFileHelper {

    public static class FileInformationHolder {
        public boolean hasFile = false;
        public String ext = "";
        public File file = null;
    }

    public static FileInformationHolder getFileFromIntent(Activity activity, Intent intent) {
        FileInformationHolder info = new FileInformationHolder();
        Uri uri = intent == null ? null : intent.getData();
        // A null intent, an intent without data, or one with another action returns the empty
        // holder: hasFile false, ext "", file null.
        if (uri == null || !Intent.ACTION_VIEW.equals(intent.getAction()))
            return info;

        try {
            if ("file".equals(uri.getScheme())) {
                info.file = new File(uri.getPath());
            } else if ("content".equals(uri.getScheme())) {
                // Falls back to the last path segment when the provider returns no display name.
                String name = uri.getLastPathSegment();
                Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst())
                        name = cursor.getString(0);
                    cursor.close();
                }
                // getName() keeps only the last part of the name, so the copy always lands
                // directly in the cache directory. A later file with the same name overwrites the
                // earlier one.
                info.file = new File(activity.getCacheDir(), new File(name).getName());
                InputStream in = activity.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(info.file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                in.close();
                out.close();
            }
        } catch (Exception e) {
            Log.e("LaunchFileHelper", "Unable to read the launch file: " + e);
            // Any failure, including one after a partial copy, leaves file null, so hasFile stays
            // false.
            info.file = null;
        }

        if (info.file != null && info.file.exists()) {
            info.hasFile = true;
            String name = info.file.getName();
            // The extension is the lowercased text after the last dot: "Report.Final.PDF" gives
            // "pdf", and a name without a dot gives "".
            info.ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        }
        return info;
    }
}
