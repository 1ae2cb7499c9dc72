package com.ralredex.ads.core;

/**
 * Names of the ad sources that adapters report in getAdSourceType().
 */
public class AdSource {
    public static final int WE = 4;
    public static final int BMOB = 9;

    /**
     * Any id other than WE and BMOB is named "unknown".
     */
    public static String getNetworkName(int source) {
        switch (source) {
            case WE:
                return "we";
            case BMOB:
                return "bmob";
            default:
                return "unknown";
        }
    }
}
