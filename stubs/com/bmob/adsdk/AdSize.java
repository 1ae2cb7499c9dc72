package com.bmob.adsdk;

/*
 * Stand-in for the BMob ad network SDK (com.bmob.adsdk), which no registry here serves. A plain
 * replacement that lets the ad adapters run: see AdManager for its rules.
 */
public class AdSize {
    public static final AdSize BANNER_320_50 = new AdSize(320, 50);
    public static final AdSize INTERSTITIAL_360_640 = new AdSize(360, 640);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
