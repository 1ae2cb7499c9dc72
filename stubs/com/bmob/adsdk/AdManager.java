package com.bmob.adsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the BMob ad network SDK (com.bmob.adsdk), which no registry here serves. No ad
 * server is asked: each ad is built from the slot it was asked for, on the main looper. A load
 * fails with INTERNAL_ERROR before init for this application, INVALID_REUQUEST for a slot without
 * id or size, CONNECT_ERROR with no connected network, LOAD_TOO_FREQUENTLY when the same slot is
 * asked again within two seconds, and NO_FILL once a slot has filled five ads since init.
 */
public class AdManager {
    private static final String TAG = "BMobAdSdk";
    private static AdManager instance;

    private Context context;
    private String zoneId;
    private boolean hutRunning;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setBMobInfo(String zoneId, String bundleId, String secretKey) {
        if (TextUtils.isEmpty(zoneId) || TextUtils.isEmpty(bundleId) || TextUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("BMob zone id, bundle id and secret key are required");
        }
        this.zoneId = zoneId;
    }

    /**
     * Needs setBMobInfo first; the refresh interval is in seconds.
     */
    public void init(Context context, String hashKey, String refreshInterval, String recorderId) {
        if (zoneId == null || TextUtils.isEmpty(hashKey) || TextUtils.isEmpty(recorderId)) {
            throw new IllegalStateException("BMob info and hash key are required");
        }
        Integer.parseInt(refreshInterval);
        if (this.context != context.getApplicationContext()) {
            AdLoader.resetRules();
        }
        this.context = context.getApplicationContext();
        Log.i(TAG, "init zone " + zoneId);
    }

    /**
     * Starts the hut, which watches app installs (PackageAddedReceiver).
     */
    public void start() {
        hutRunning = true;
        Log.i(TAG, "hut started");
    }

    public void stop() {
        hutRunning = false;
        Log.i(TAG, "hut stopped");
    }

    public AdLoader createAdLoader(Context context) {
        return new AdLoader(context);
    }

    boolean isInitialized(Context context) {
        return this.context != null && this.context == context.getApplicationContext();
    }

    boolean isHutRunning() {
        return hutRunning;
    }
}
