/*
 * Sets up the ad SDK once a Context is given. It reads per-package values from ConfigValues,
 * passes them to AdManager, then starts or stops the SDK according to AdSdk2.isHutEnabled. It also
 * registers a package added/removed receiver created by reflection. It adds an AdSdk2 load
 * listener whose onLoaded posts message 0 to a main-looper handler, which repeats the start or
 * stop decision. deInit removes the receiver and listener and clears the context, so it does
 * nothing unless init ran with a non-null context.
 */
package com.ralredex.ads.adapter.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bmob.adsdk.AdManager;
import com.ralredex.ads.adapter.InitAdapter;
import com.ralredex.ads.config.ConfigValues;
import com.ralredex.ads.core.AdSdk2;
import com.ralredex.ads.core.AdSettings;
import com.ralredex.ads.util.Log2;

public class BMobInitAdapter extends InitAdapter {
    private Context context;
    private AdSettings settings;
    private AdSdk2.SdkLoadListener loadListener;
    private BroadcastReceiver pkgReceiver;

    /**
     * Message 0 re-applies the start or stop choice on the main thread each time AdSdk2 reports a
     * load.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (AdSdk2.getInstance().isHutEnabled()) {
                    Log2.debug("BMobInitAdapter", "turn on hut after init");
                    AdManager.getInstance().start();
                } else {
                    Log2.debug("BMobInitAdapter", "turn off hut after init");
                    AdManager.getInstance().stop();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void init(Context context) {
        // With a null context nothing is set up, and a later deInit also returns early.
        if (context == null) {
            Log2.debug("BMobInitAdapter", "Context is null, bmob init failed.");
            return;
        }
        this.context = context;

        String packageName = this.context.getPackageName();
        String hashKey = ConfigValues.getHashKey(packageName);
        String refreshInterval = ConfigValues.getRefreshInterval(packageName);
        String callRecorderId = ConfigValues.getCallRecorderId(packageName);
        String zoneId = ConfigValues.getZoneId(packageName);
        String bundleId = ConfigValues.getBundleId(packageName);
        String secretKey = ConfigValues.getSecretKey(packageName);

        // A failure during setup or start is logged and swallowed; the receiver and the load
        // listener below are still registered.
        try {
            AdManager.getInstance().setBMobInfo(zoneId, bundleId, secretKey);
            AdManager.getInstance().init(this.context, hashKey, refreshInterval, callRecorderId);
            if (AdSdk2.getInstance().isHutEnabled()) {
                Log2.debug("BMobInitAdapter", "turn on hut after init");
                AdManager.getInstance().start();
            } else {
                Log2.debug("BMobInitAdapter", "turn off hut after init");
                AdManager.getInstance().stop();
            }
        } catch (Exception e) {
            Log2.debug("BMobInitAdapter", "bmob init failed.");
        }

        registerPkgReceiver(this.context);

        // The listener is created once and reused, so repeated init calls pass the same object to
        // addLoadListener.
        if (loadListener == null) {
            loadListener = new AdSdk2.SdkLoadListener() {
                @Override
                public void onLoaded(Context context) {
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            };
        }
        AdSdk2.getInstance().addLoadListener(loadListener);
    }

    @Override
    public void deInit() {
        if (this.context == null) {
            return;
        }

        unregisterPkgReceiver(this.context);

        if (loadListener != null) {
            AdSdk2.getInstance().removeLoadListener(loadListener);
        }

        // Clearing the context makes a second deInit a no-op.
        this.context = null;
    }

    /**
     * SDK HUT监听安装或者删除app
     */
    private void registerPkgReceiver(Context context) {
        if (context == null) {
            return;
        }

        try {
            if (pkgReceiver == null) {
                // Tries the first receiver class and falls back to the second only on
                // ClassNotFoundException; other reflection errors reach the outer catch and leave
                // the receiver unregistered. A created instance is kept in pkgReceiver and reused.
                try {
                    pkgReceiver = (BroadcastReceiver) Class.forName("com.bmob.adsdk.internal.ht.act.ActReceiver")
                            .getConstructor().newInstance();
                } catch (ClassNotFoundException innerE) {
                    pkgReceiver = (BroadcastReceiver) Class.forName("com.bmob.adsdk.PackageAddedReceiver")
                            .getConstructor().newInstance();
                }
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            // The package data scheme is needed for PACKAGE_ADDED and PACKAGE_REMOVED broadcasts
            // to match, since their data is a package URI.
            filter.addDataScheme("package");
            context.registerReceiver(pkgReceiver, filter);
            Log2.debug("BMobInitAdapter", "register pkgReceiver success.");
        } catch (Exception e) {
            Log2.debug("BMobInitAdapter", "register pkgReceiver failed.");
        }
    }

    private void unregisterPkgReceiver(Context context) {
        if (context == null) {
            return;
        }

        if (pkgReceiver != null) {
            try {
                context.unregisterReceiver(pkgReceiver);
                // The reference is dropped only after a successful unregister, so a failed attempt
                // keeps the receiver; after success a later registerPkgReceiver builds a new one.
                pkgReceiver = null;
                settings = null;
                Log2.debug("BMobInitAdapter", "unregister pkgReceiver success.");
            } catch (Exception e) {
                Log2.debug("BMobInitAdapter", "unregister pkgReceiver failed.");
            }
        }
    }
}
