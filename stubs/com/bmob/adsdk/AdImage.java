package com.bmob.adsdk;

/*
 * Stand-in for the BMob ad network SDK (com.bmob.adsdk), which no registry here serves. A plain
 * replacement that lets the ad adapters run: see AdManager for its rules.
 */
public class AdImage {
    private final String url;

    AdImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
