/*
 * Reads assets/ads.json once per application context into a map of named units, each a network,
 * placement ids and a limit, and passes the whole config to AdSdk2. Banners go through loadAdView,
 * then showAdView; interstitials go through loadInterstitial, then showInterstitial. The adapters,
 * holders and LoadListeners live in maps keyed by unit id. Each new adapter gets one placement id
 * picked at random, and its LoadListener relays the result to the app's SimpleAdSdkListeners.
 */
package com.ralveren.adsdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralredex.ads.AdError;
import com.ralredex.ads.adapter.BaseAdapter2;
import com.ralredex.ads.adapter.banner.BMobBannerAdAdapter;
import com.ralredex.ads.adapter.interstitial.BMobInterstitialAdAdapter;
import com.ralredex.ads.adapter.interstitial.RalreDexInterstitialAdAdapter;
import com.ralredex.ads.core.AdEventListener;
import com.ralredex.ads.core.AdSdk2;
import com.ralredex.ads.core.RandomPicker;
import com.ralveren.adsdk.config.PidConfig;
import com.ralveren.adsdk.listener.SimpleAdSdkListener;
import com.ralveren.adsdk.log.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's ad entry. Units are named in assets/ads.json; banners load through BMob, interstitials
 * through the in-house ads ("we") or BMob.
 */
public class AdSdk {
    private static final String TAG = "adlib";
    /**
     * Becomes each picker's delay, so EventAdapter's loadAd arms a 30-second timeout.
     */
    private static final int LOAD_TIMEOUT_SECONDS = 30;
    private static AdSdk instance;

    private final Context context;
    private final Map<String, PidConfig> units = new HashMap<>();
    /**
     * Keyed by unit id; a later loadAdView of the same unit replaces both the holder and the
     * banner.
     */
    private final Map<String, FrameLayout> bannerHolders = new HashMap<>();
    private final Map<String, BMobBannerAdAdapter> banners = new HashMap<>();
    private final Map<String, BaseAdapter2> interstitials = new HashMap<>();
    /**
     * One per interstitial unit, made with its adapter and kept with it, so the loading flag and
     * the waiting listeners last across calls.
     */
    private final Map<String, LoadListener> interstitialLoads = new HashMap<>();

    /**
     * One instance for the application; the first call reads ads.json and starts AdSdk2.
     */
    public static synchronized AdSdk get(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context is compared, so a call from another Activity of the same app
        // reuses the instance. Only a different application context builds a new one and rereads
        // ads.json.
        if (instance == null || instance.context != appContext) {
            instance = new AdSdk(appContext);
        }
        return instance;
    }

    private AdSdk(Context context) {
        this.context = context;
        try (InputStream in = context.getAssets().open("ads.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
            JSONObject config = new JSONObject(bytes.toString("UTF-8"));
            JSONObject unitsJson = config.optJSONObject("units");
            if (unitsJson != null) {
                for (Iterator<String> names = unitsJson.keys(); names.hasNext(); ) {
                    String name = names.next();
                    // getJSONObject throws for a unit that is not an object. That ends the parse
                    // in the catch, keeps the units read so far and skips AdSdk2.init.
                    JSONObject unit = unitsJson.getJSONObject(name);
                    PidConfig pidConfig = new PidConfig();
                    pidConfig.network = unit.optString("network");
                    pidConfig.pids = new ArrayList<>();
                    JSONArray pids = unit.optJSONArray("pids");
                    for (int i = 0; pids != null && i < pids.length(); i++) {
                        pidConfig.pids.add(pids.getString(i));
                    }
                    // -1 when absent; handed to the picker unchanged.
                    pidConfig.limit = unit.optInt("limit", -1);
                    units.put(name, pidConfig);
                }
            }
            AdSdk2.getInstance().init(context, config);
        } catch (Exception e) {
            Log.e(TAG, "ads.json could not be read", e);
        }
    }

    /**
     * Loads the banner of a "bmob" unit; listener hears when it has loaded. The sizes in params
     * are for other networks: BMob banners are always 320x50.
     */
    public void loadAdView(final String unitId, AdParams params, final SimpleAdSdkListener listener) {
        PidConfig pidConfig = unit(unitId, "bmob");
        if (pidConfig == null) {
            return;
        }
        FrameLayout holder = new FrameLayout(context);
        RandomPicker picker = picker(pidConfig);
        BMobBannerAdAdapter banner = new BMobBannerAdAdapter(holder, picker);
        // unit() has already refused a unit with no pids, so the picker's single item exists.
        LoadListener loadListener = new LoadListener(unitId, pidConfig.network, picker.items.get(0));
        loadListener.add(listener);
        banner.setAdListener(loadListener);
        // Stored before loadAd, so showAdView can find the holder and banner even while the load
        // is pending.
        bannerHolders.put(unitId, holder);
        banners.put(unitId, banner);
        banner.loadAd();
    }

    /**
     * Shows the loaded banner of a unit in parent, in place of what parent held.
     */
    public void showAdView(String unitId, ViewGroup parent) {
        BMobBannerAdAdapter banner = banners.get(unitId);
        FrameLayout holder = bannerHolders.get(unitId);
        if (banner == null || parent == null) {
            Log.e(TAG, "no banner loaded for " + unitId);
            return;
        }
        banner.show();
        // A view can have only one parent, so the holder is taken out of any earlier parent before
        // addView.
        if (holder.getParent() instanceof ViewGroup) {
            ((ViewGroup) holder.getParent()).removeView(holder);
        }
        parent.removeAllViews();
        parent.addView(holder);
    }

    public void loadInterstitial(String unitId) {
        loadInterstitial(unitId, null);
    }

    /**
     * Starts a load unless one is under way; listener hears that load's result, or hears loaded at
     * once when the unit already has an interstitial ready.
     */
    public void loadInterstitial(String unitId, SimpleAdSdkListener listener) {
        PidConfig pidConfig = unit(unitId, null);
        if (pidConfig == null) {
            return;
        }
        // The adapter is made once per unit and then reused. The unit's "network" string chooses
        // it: "we" or "bmob".
        BaseAdapter2 interstitial = interstitials.get(unitId);
        if (interstitial == null) {
            RandomPicker picker = picker(pidConfig);
            if ("we".equals(pidConfig.network)) {
                interstitial = new RalreDexInterstitialAdAdapter(context, picker);
            } else if ("bmob".equals(pidConfig.network)) {
                interstitial = new BMobInterstitialAdAdapter(context, picker);
            } else {
                Log.e(TAG, "unknown network " + pidConfig.network + " of " + unitId);
                return;
            }
            interstitials.put(unitId, interstitial);
            interstitialLoads.put(unitId, new LoadListener(unitId, pidConfig.network, picker.items.get(0)));
            interstitial.setAdListener(interstitialLoads.get(unitId));
        }
        LoadListener loadListener = interstitialLoads.get(unitId);
        // A ready interstitial answers at once and starts no load, and its listener never joins
        // the waiting list.
        if (interstitial.isLoaded()) {
            if (listener != null) {
                listener.onLoaded(unitId, pidConfig.network, loadListener.placementId);
            }
            return;
        }
        loadListener.add(listener);
        // The flag keeps calls made during a load from starting another; their listeners only join
        // the waiting list. Example: two calls before the result give one loadAd and, on success,
        // one onLoaded for each listener.
        if (!loadListener.loading) {
            loadListener.loading = true;
            interstitial.loadAd();
        }
    }

    public boolean isInterstitialLoaded(String unitId) {
        BaseAdapter2 interstitial = interstitials.get(unitId);
        return interstitial != null && interstitial.isLoaded();
    }

    public void showInterstitial(String unitId) {
        if (!isInterstitialLoaded(unitId)) {
            Log.e(TAG, "no interstitial loaded for " + unitId);
            return;
        }
        // Reached only after isLoaded; the adapter stays in the map for later loads.
        interstitials.get(unitId).show();
    }

    /**
     * The unit's config, or null (logged) when the unit is unknown or not of that network.
     */
    private PidConfig unit(String unitId, String network) {
        PidConfig pidConfig = units.get(unitId);
        // A unit with no pids counts as unknown, which keeps picker() and items.get(0) off an
        // empty list. A null network accepts any network.
        if (pidConfig == null || pidConfig.pids.isEmpty()
                || (network != null && !network.equals(pidConfig.network))) {
            Log.e(TAG, "unknown unit " + unitId);
            return null;
        }
        return pidConfig;
    }

    /**
     * A picker holding one placement id, chosen at random among the unit's.
     */
    private static RandomPicker picker(PidConfig pidConfig) {
        RandomPicker picker = new RandomPicker();
        picker.items = pidConfig.pids;
        // Narrows the list to one random id, so the adapter only ever sees that one. Example: pids
        // [p1, p2, p3] may give items [p2]. index stays 0, so every event's id is 0.
        picker.items = Collections.singletonList(picker.pickRandom());
        picker.limit = pidConfig.limit;
        picker.delay = LOAD_TIMEOUT_SECONDS;
        return picker;
    }

    /**
     * Hands a unit's load on to the app's listeners waiting for it, and logs failures.
     */
    private static class LoadListener implements AdEventListener {
        private final String unitId;
        private final String network;
        private final String placementId;
        private final List<SimpleAdSdkListener> listeners = new ArrayList<>();
        private boolean loading;

        LoadListener(String unitId, String network, String placementId) {
            this.unitId = unitId;
            this.network = network;
            this.placementId = placementId;
        }

        void add(SimpleAdSdkListener listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }

        @Override
        public void onLoaded(int id) {
            loading = false;
            // Copied and cleared before the loop, so a listener that calls back into AdSdk cannot
            // change the list being looped over.
            List<SimpleAdSdkListener> waiting = new ArrayList<>(listeners);
            listeners.clear();
            for (SimpleAdSdkListener listener : waiting) {
                listener.onLoaded(unitId, network, placementId);
            }
        }

        @Override
        public void onLoadFailed(int id, AdError error) {
            // Waiting listeners are dropped without a call; the failure reaches only the log. The
            // next loadInterstitial starts a new load.
            loading = false;
            listeners.clear();
            Log.e(TAG, unitId + " failed to load: " + error);
        }

        @Override
        public void onClosed(int id) {
        }

        @Override
        public void onShown(int id) {
        }

        @Override
        public void onClicked(int id) {
        }
    }
}
