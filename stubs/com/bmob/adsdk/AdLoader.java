package com.bmob.adsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/*
 * Stand-in for the BMob ad network SDK (com.bmob.adsdk), which no registry here serves. A plain
 * replacement that lets the ad adapters run: see AdManager for its rules.
 */
public class AdLoader {
    private static final long MIN_INTERVAL_MS = 2000;
    private static final int MAX_FILLS = 5;
    private static final Map<String, Long> lastRequests = new HashMap<>();
    private static final Map<String, Integer> fills = new HashMap<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface BannerAdListener {
        void onAdFailedToLoad(AdError adError);

        void onBannerAdLoaded(BannerAd bannerAd);
    }

    public interface InterstitialAdListener {
        void onAdFailedToLoad(AdError adError);

        void onInterstitialAdLoaded(InterstitialAd interstitialAd);
    }

    public interface NativeAdListener {
        void onAdFailedToLoad(AdError adError);

        void onNativeAdLoaded(List<NativeAd> list);
    }

    AdLoader(Context context) {
        this.context = context;
    }

    public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
        answer(slot, listener::onAdFailedToLoad, () -> listener.onBannerAdLoaded(new BannerAd(context, slot)));
    }

    public void loadInterstitialAd(final AdSlot slot, final InterstitialAdListener listener) {
        answer(slot, listener::onAdFailedToLoad,
                () -> listener.onInterstitialAdLoaded(new InterstitialAd(context, slot)));
    }

    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        answer(slot, listener::onAdFailedToLoad, () -> {
            List<NativeAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new NativeAd(slot, i));
            }
            listener.onNativeAdLoaded(ads);
        });
    }

    /**
     * Decides now and answers on the main looper: the failure, or the ads built by fill.
     */
    private void answer(AdSlot slot, final Consumer<AdError> failure, final Runnable fill) {
        final AdError error = check(slot);
        handler.post(() -> {
            if (error != null) {
                failure.accept(error);
            } else {
                fill.run();
            }
        });
    }

    static void resetRules() {
        synchronized (lastRequests) {
            lastRequests.clear();
            fills.clear();
        }
    }

    private AdError check(AdSlot slot) {
        if (!AdManager.getInstance().isInitialized(context)) {
            return AdError.INTERNAL_ERROR;
        }
        if (slot == null || TextUtils.isEmpty(slot.slotId) || slot.size == null || slot.adCount < 1) {
            return AdError.INVALID_REUQUEST;
        }
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return AdError.CONNECT_ERROR;
        }
        synchronized (lastRequests) {
            long now = SystemClock.elapsedRealtime();
            Long last = lastRequests.put(slot.slotId, now);
            if (last != null && now - last < MIN_INTERVAL_MS) {
                return AdError.LOAD_TOO_FREQUENTLY;
            }
            Integer filled = fills.get(slot.slotId);
            int count = filled == null ? 0 : filled;
            if (count >= MAX_FILLS) {
                return AdError.NO_FILL;
            }
            fills.put(slot.slotId, count + 1);
        }
        return null;
    }
}
