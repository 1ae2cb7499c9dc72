package com.ralredex.ads.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The advertising id. Without Google Play services it is an id made once and kept.
 */
public class AdvertisingIdUtils {
    /**
     * Synchronized so two first calls cannot make and store two different ids.
     */
    public static synchronized String getAdvertisingId(Context context) {
        // Shares the "ralredex_ads" file with AdPrefs, so their keys must not collide.
        SharedPreferences prefs = context.getSharedPreferences("ralredex_ads", Context.MODE_PRIVATE);
        String id = prefs.getString("advertising_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk later, but the next read in this process already sees the id.
            prefs.edit().putString("advertising_id", id).apply();
        }
        return id;
    }
}
