/*
 * Keeps a map from unit id to WnuAdUnit. Each load rebuilds the whole map from the config's "wnu"
 * object, and getWnuAdUnit reads it. Both methods lock the instance, so a reader waits out a load
 * and then sees either the old units or the complete new set.
 */
package com.ralredex.ads.core;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The in-house units of the ad config, by unit id.
 */
public class AdUnitConfigManager {
    private static AdUnitConfigManager instance;

    private final Map<String, WnuAdUnit> wnuAdUnits = new HashMap<>();

    public static synchronized AdUnitConfigManager getInstance() {
        if (instance == null) {
            instance = new AdUnitConfigManager();
        }
        return instance;
    }

    /**
     * Replaces the units with those of the config's "wnu" object; null leaves none.
     */
    public synchronized void load(JSONObject wnu) {
        // Clearing before the null check means a config without "wnu" drops the units of any
        // earlier load.
        wnuAdUnits.clear();
        if (wnu == null) {
            return;
        }
        for (Iterator<String> ids = wnu.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject json = wnu.optJSONObject(id);
            // An id whose value is not a JSON object is skipped, not stored as an empty unit.
            if (json == null) {
                continue;
            }
            WnuAdUnit unit = new WnuAdUnit();
            // A missing string field stays null through the null fallback. A missing rating falls
            // back to 0, and a missing openType to 0, which WnuAdUnit reads as opening openUrl.
            unit.packageName = json.optString("packageName", null);
            unit.title = json.optString("title", null);
            unit.description = json.optString("description", null);
            unit.imageUrl = json.optString("imageUrl", null);
            unit.coverUrl = json.optString("coverUrl", null);
            unit.rating = json.optDouble("rating", 0);
            unit.landingUrl = json.optString("landingUrl", null);
            unit.clickUrl = json.optString("clickUrl", null);
            unit.fallbackUrl = json.optString("fallbackUrl", null);
            unit.openType = json.optInt("openType", 0);
            unit.openUrl = json.optString("openUrl", null);
            unit.referrer = json.optString("referrer", null);
            unit.downloadUrl = json.optString("downloadUrl", null);
            JSONObject localized = json.optJSONObject("localizedClickUrls");
            // localizedClickUrls stays null when the object is absent. Each value is read as a
            // string, so {"en_US":"u"} gives the entry en_US to u.
            if (localized != null) {
                unit.localizedClickUrls = new HashMap<>();
                for (Iterator<String> keys = localized.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    unit.localizedClickUrls.put(key, localized.optString(key));
                }
            }
            wnuAdUnits.put(id, unit);
        }
    }

    /**
     * Null for an unknown id.
     */
    public synchronized WnuAdUnit getWnuAdUnit(String id) {
        return wnuAdUnits.get(id);
    }
}
