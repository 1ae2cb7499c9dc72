package com.ralredex.ads.core;

import java.util.List;
import java.util.Random;

/**
 * The placement ids of one ad unit, with the unit's index, capacity, frequency limit and load
 * timeout (delay, in seconds).
 */
public class RandomPicker {
    /**
     * One shared generator for every picker.
     */
    private static final Random RANDOM = new Random();

    public int index;
    public List<String> items;
    public int capacity;
    public int limit;
    public int delay;

    /**
     * A random placement id, or null when there is none.
     */
    public String pickRandom() {
        // null and empty lists both give null, so callers must check.
        if (items == null || items.isEmpty()) {
            return null;
        }
        return items.get(RANDOM.nextInt(items.size()));
    }
}
