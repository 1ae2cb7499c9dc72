/*
 * Singleton that takes the parsed ad config in init. It stores the "hut" flag, hands the "wnu"
 * object to AdUnitConfigManager, starts BMobInitAdapter with the application context, then calls
 * each registered SdkLoadListener. A listener added after an init is not called for that init.
 */
package com.ralredex.ads.core;

import android.content.Context;

import com.ralredex.ads.adapter.InitAdapter;
import com.ralredex.ads.adapter.init.BMobInitAdapter;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's entry: takes the ad config, starts the BMob SDK and tells the load listeners.
 */
public class AdSdk2 {
    private static AdSdk2 instance;

    /**
     * Copy-on-write, so a listener may add or remove listeners while init loops over them without
     * a ConcurrentModificationException.
     */
    private final List<SdkLoadListener> loadListeners = new CopyOnWriteArrayList<>();
    private final InitAdapter bmobInitAdapter = new BMobInitAdapter();
    private boolean hutEnabled;

    public interface SdkLoadListener {
        void onLoaded(Context context);
    }

    public static synchronized AdSdk2 getInstance() {
        if (instance == null) {
            instance = new AdSdk2();
        }
        return instance;
    }

    /**
     * config holds "hut" (boolean) and "wnu" (in-house unit id to its WnuAdUnit fields).
     */
    public void init(Context context, JSONObject config) {
        // Only the application context goes on to the SDK and the listeners, so no Activity is
        // held by them.
        Context appContext = context.getApplicationContext();
        hutEnabled = config.optBoolean("hut", false);
        AdUnitConfigManager.getInstance().load(config.optJSONObject("wnu"));
        bmobInitAdapter.init(appContext);
        for (SdkLoadListener listener : loadListeners) {
            listener.onLoaded(appContext);
        }
    }

    public boolean isHutEnabled() {
        return hutEnabled;
    }

    public void addLoadListener(SdkLoadListener listener) {
        if (!loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    public void removeLoadListener(SdkLoadListener listener) {
        loadListeners.remove(listener);
    }
}
