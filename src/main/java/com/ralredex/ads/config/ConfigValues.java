package com.ralredex.ads.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The BMob values of each app package that carries this library. Every getter gives null for a
 * package that is not in the table.
 */
public class ConfigValues {
    /**
     * Keyed by app package; the array's order fixes which getter reads which slot, so keep the
     * comment's order when adding entries.
     */
    private static final Map<String, String[]> VALUES = new HashMap<>();

    static {
        // hash key, refresh interval, call recorder id, zone id, bundle id, secret key
        VALUES.put("com.alvolor.text.voice", new String[]{
                "alvolor-voice-hk", "30", "alvolor-voice-rr", "alvolor-voice-zone",
                "com.alvolor.text.voice", "alvolor-voice-skey"});
    }

    /**
     * field is 0 to 5; an entry with fewer values throws instead of giving null.
     */
    private static String get(String packageName, int field) {
        String[] values = VALUES.get(packageName);
        return values == null ? null : values[field];
    }

    public static String getHashKey(String packageName) {
        return get(packageName, 0);
    }

    /**
     * Kept as text; callers parse it themselves.
     */
    public static String getRefreshInterval(String packageName) {
        return get(packageName, 1);
    }

    public static String getCallRecorderId(String packageName) {
        return get(packageName, 2);
    }

    public static String getZoneId(String packageName) {
        return get(packageName, 3);
    }

    public static String getBundleId(String packageName) {
        return get(packageName, 4);
    }

    public static String getSecretKey(String packageName) {
        return get(packageName, 5);
    }
}
