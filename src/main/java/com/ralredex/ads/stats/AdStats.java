package com.ralredex.ads.stats;

import com.ralredex.ads.util.Log2;

/**
 * Ad statistics, kept in the log.
 */
public class AdStats {
    /**
     * Only logs, at info level under the tag "AdStats".
     */
    public static void trackClick(String placementId, String network) {
        Log2.log("AdStats", "click " + network + " " + placementId);
    }
}
