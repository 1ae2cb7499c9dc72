package com.ralredex.ads.core;

import java.util.Map;

/**
 * One in-house app ad: the promoted app, its texts and images, and how a click opens it
 * (openType 0 the open URL, 1 the store, 2 a download of downloadUrl).
 */
public class WnuAdUnit {
    public String packageName;
    public String title;
    public String description;
    public String imageUrl;
    public String coverUrl;
    public double rating;
    public String landingUrl;
    public Map<String, String> localizedClickUrls;
    public String clickUrl;
    public String fallbackUrl;
    public int openType;
    public String openUrl;
    /**
     * Used with openType 2 as the file to download.
     */
    public String referrer;
    public String downloadUrl;
}
