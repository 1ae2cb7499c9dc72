/*
 * Reads and writes long and int values in the "ralredex_ads" preferences file. AdvertisingIdUtils
 * uses the same file, so keys here must not clash with "advertising_id". Writes go through apply,
 * which returns at once and saves in the background.
 */
package com.ralredex.ads.we;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The in-house ads' stored counters.
 */
public class AdPrefs {
    private final SharedPreferences prefs;

    public AdPrefs(Context context) {
        prefs = context.getSharedPreferences("ralredex_ads", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
