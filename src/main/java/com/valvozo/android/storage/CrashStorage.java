/*
 * Keeps pending crash reports as a single JSON array string in a private preferences file, so
 * reports outlive the process. Each method is synchronized on the instance, which makes the read,
 * append and write in saveCrashReport one step against other calls on the same object.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash reports waiting to be sent, kept across starts.
 */
public class CrashStorage {
    private static final String KEY = "crashes";

    private final SharedPreferences preferences;

    public CrashStorage(Context context) {
        preferences = context.getSharedPreferences("color_tv_crashes", Context.MODE_PRIVATE);
    }

    public synchronized JSONArray getCrashes() {
        try {
            // A missing key reads as an empty array, and so does stored text that fails to parse.
            return new JSONArray(preferences.getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public synchronized void saveCrashes(JSONArray crashes) {
        // commit writes to disk before returning, so a report saved during a crash is not left
        // waiting in memory.
        preferences.edit().putString(KEY, crashes.toString()).commit();
    }

    public synchronized void saveCrashReport(String stackTrace) {
        try {
            JSONArray crashes = getCrashes();
            crashes.put(new JSONObject().put("stackTrace", stackTrace).put("timestamp", System.currentTimeMillis()));
            saveCrashes(crashes);
        } catch (JSONException ignored) {
        }
    }
}
