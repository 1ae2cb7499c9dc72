package com.ralredex.ads.we;

import com.ralredex.ads.we.session.AdSession;

import java.util.HashMap;

/**
 * Simple cache used internally to hold ad sessions.
 *
 * <p>Caches sessions by unique ID string.
 */
public class AdCache {

    /**
     * Created lazily on first getInstance call; every ad that calls getInstance shares this one
     * map.
     */
    private static AdCache instance;

    /**
     * Sessions by unique ID
     */
    private HashMap<String, AdSession> cache = new HashMap<>();

    /**
     * Returns the singleton AdCache instance
     *
     * @return AdCache
     */
    public static AdCache getInstance() {
        if (null == instance) {
            instance = new AdCache();
        }

        return instance;
    }

    /**
     * Gets an ad session by unique ID
     *
     * @param key  Ad unique ID
     * @return AdSession (null if no session exist for the ad)
     */
    public synchronized AdSession getAd(String key) {
        return cache.get(key);
    }

    /**
     * Saves an ad session with unique ID
     *
     * @param key  Ad unique ID
     * @param data Ad session to cache
     */
    public synchronized void putAd(String key, AdSession data) {
        // A second put with the same key replaces the earlier session.
        cache.put(key, data);
    }

    /**
     * Removes an ad session by unique ID
     *
     * @param key  Ad unique ID
     * @return AdSession (null if no session exist for the ad)
     */
    public synchronized AdSession removeAd(String key) {
        // Returns the removed session so the caller can destroy its adapter.
        return cache.remove(key);
    }
}
