package com.ralveren.adsdk.config;

import java.util.List;

/**
 * One ad unit of ads.json: its network ("bmob" or "we"), placement ids and frequency limit
 * (-1 for none).
 */
public class PidConfig {
    public String network;
    public List<String> pids;
    /**
     * Starts at -1, so a unit that gives no limit has none.
     */
    public int limit = -1;
}
