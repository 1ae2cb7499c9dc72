/*
 * Lazily builds two OkHttp clients, each under the class lock. The no-redirect client is derived
 * from the first through newBuilder, so the two share its connection pool and dispatcher and
 * differ only in following redirects.
 */
package com.alvolor.app.Utils;

import okhttp3.OkHttpClient;

/**
 * Shared OkHttp clients: one that follows redirects and one that does not.
 */
public class CommonUtils {
    private static OkHttpClient sOkHttpClient;
    private static OkHttpClient sOkHttpClientWithoutRedirect;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }
        return sOkHttpClient;
    }

    public static synchronized OkHttpClient getOkHttpClientWithoutRedirect() {
        if (sOkHttpClientWithoutRedirect == null) {
            sOkHttpClientWithoutRedirect = getOkHttpClient().newBuilder().followRedirects(false).build();
        }
        return sOkHttpClientWithoutRedirect;
    }
}
