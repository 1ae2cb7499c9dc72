package com.ralredex.ads.we;

/**
 * The platform part of a unit id "we-&lt;platform&gt;-&lt;placement&gt;".
 */
public class PlatformNames {
    /**
     * "app" or "bmob"; -1 for any other name.
     */
    public static int parse(String name) {
        if ("app".equals(name)) {
            return Platforms.APP;
        }
        if ("bmob".equals(name)) {
            return Platforms.BMOB;
        }
        return -1;
    }
}
