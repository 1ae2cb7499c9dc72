package com.ralredex.ads.download;

import android.net.Uri;

/**
 * Progress of one download; ApkDownloader calls it on the main thread.
 */
public interface DownloadListener {
    void onStart(String name);

    /**
     * onResume and onPause are never called by ApkDownloader.
     */
    void onResume(String name);

    void onPause(String name);

    void onProgress(long loaded, long total, int progress);

    void onComplete(Uri uri);

    void onError(int error, String msg);
}
