/*
 * Runs each download request as a task on one background thread, so requests wait their turn. A
 * task tries the primary URL, then the fallback, and streams the body of the first successful
 * response into the public Downloads folder. It posts onStart, onProgress and then onComplete or
 * onError to a main-thread handler.
 */
package com.ralredex.ads.download;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files into the public Downloads folder, one at a time, off the main thread. The
 * listener hears of each step on the main thread.
 */
public class ApkDownloader {
    private static ApkDownloader instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * A single thread keeps downloads in request order, and no two of them ever write at the same
     * time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ApkDownloader getInstance() {
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }

    /**
     * Tries url, then fallbackUrl; onError comes only when both fail.
     */
    public void download(final String url, final String fallbackUrl, final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays "no url" only when both candidates are null or empty; otherwise it holds
                // the last failure seen.
                String error = "no url";
                for (String candidate : new String[]{url, fallbackUrl}) {
                    if (candidate == null || candidate.isEmpty()) {
                        continue;
                    }
                    try {
                        // Any exception from fetch, from the network or from the file, moves on to
                        // the next candidate.
                        final File file = fetch(candidate, listener);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onComplete(Uri.fromFile(file));
                            }
                        });
                        // Returns at once, so a success on url neither tries fallbackUrl nor
                        // reports an error.
                        return;
                    } catch (Exception e) {
                        error = candidate + ": " + e;
                    }
                }
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(-1, message);
                    }
                });
            }
        });
    }

    private File fetch(String url, final DownloadListener listener) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // When the URL has no last segment, or an empty one, the file is named download.apk.
            // FileOutputStream overwrites a file of the same name.
            String segment = Uri.parse(url).getLastPathSegment();
            final String name = segment == null || segment.isEmpty() ? "download.apk" : segment;
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Creates the folder when it is absent; if it still cannot be made, opening the output
            // stream fails and the next candidate is tried.
            dir.mkdirs();
            File file = new File(dir, name);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(name);
                }
            });

            // OkHttp gives -1 when the length is unknown, and each progress call then reports -1
            // as the percent.
            final long total = response.body().contentLength();
            long loaded = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    loaded += count;
                    // Copied for each chunk because loaded keeps changing while the posted
                    // Runnable waits. Example: 4096 of 8192 bytes gives 4096 * 100 / 8192 = 50
                    // percent. One post goes out per read of up to 8192 bytes.
                    final long done = loaded;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(done, total, total > 0 ? (int) (done * 100 / total) : -1);
                        }
                    });
                }
            }
            return file;
        } finally {
            // Closing in finally frees the connection on the HTTP error path as well.
            response.close();
        }
    }
}
