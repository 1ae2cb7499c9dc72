/*
 * Forwards error messages, with or without a throwable, unchanged to android.util.Log.e under the
 * caller's tag.
 */
package com.ralveren.adsdk.log;

/**
 * The library's error log, over android.util.Log.
 */
public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        android.util.Log.e(tag, msg, throwable);
    }
}
