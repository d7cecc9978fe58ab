/*
 * Stores each Key as a string and each Flag as a boolean in a private preferences file, using the
 * enum constant's name as the preference key.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's ids and flags, kept across starts.
 */
public class SdkStorage {

    public enum Key {
        APP_ID, ADVERTISING_ID, APP_VERSION, REFERRER, SESSION_ID, USER_ID
    }

    public enum Flag {
        REGISTERED_INSTALLATION, REGISTERED_REFERRER
    }

    private final SharedPreferences preferences;

    public SdkStorage(Context context) {
        preferences = context.getSharedPreferences("color_tv_sdk", Context.MODE_PRIVATE);
    }

    public String getString(Key key) {
        // A key that was never set reads as null.
        return preferences.getString(key.name(), null);
    }

    public void putString(Key key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putString(key.name(), value).apply();
    }

    public boolean getFlag(Flag flag) {
        // A flag that was never set reads as false.
        return preferences.getBoolean(flag.name(), false);
    }

    public void setFlag(Flag flag, boolean value) {
        preferences.edit().putBoolean(flag.name(), value).apply();
    }
}
