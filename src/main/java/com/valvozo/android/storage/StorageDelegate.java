package com.valvozo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

import ads.display.AdItem;

/**
 * The loaded ad of each placement, kept until its screen shows it.
 */
public class StorageDelegate {
    private final SharedPreferences preferences;

    public StorageDelegate(Context context) {
        preferences = context.getSharedPreferences("color_tv_ads", Context.MODE_PRIVATE);
    }

    public void saveAdItem(String placement, AdItem item) {
        preferences.edit().putString(placement, item.toString()).commit();
    }

    /**
     * @return The placement's ad, or null when none is kept
     */
    public AdItem loadAdItem(String placement) {
        String json = preferences.getString(placement, null);
        try {
            return json == null ? null : new AdItem(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
