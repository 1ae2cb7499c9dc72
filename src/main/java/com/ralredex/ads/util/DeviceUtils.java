package com.ralredex.ads.util;

import android.content.Context;

import java.util.Locale;

/**
 * Facts of the device's locale.
 */
public class DeviceUtils {
    /**
     * getLocales requires API 24 or later; the first locale is the user's main one.
     */
    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * The language and country, such as "en_US", or the language alone.
     */
    public static String getLocaleKey(Context context) {
        return locale(context).toString();
    }

    /**
     * Empty when the locale has no country.
     */
    public static String getCountryCode(Context context) {
        return locale(context).getCountry();
    }
}
