package com.ralredex.ads.we;

import com.ralredex.ads.core.AdSource;

/**
 * The platforms an in-house unit id can name: 0 the in-house app ad, 11 BMob.
 */
public class Platforms {
    public static final int APP = 0;
    public static final int BMOB = 11;

    /**
     * The AdapterFactory id of a platform, or -1.
     */
    public static int toAdapterId(int platform) {
        // Maps platform ids to the ids AdapterFactory.createAdapter accepts.
        switch (platform) {
            case APP:
                return AdSource.WE;
            case BMOB:
                return AdSource.BMOB;
            default:
                return -1;
        }
    }

    public static boolean isSupported(int platform) {
        return toAdapterId(platform) != -1;
    }
}
