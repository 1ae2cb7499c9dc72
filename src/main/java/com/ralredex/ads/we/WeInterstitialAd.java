/*
 * Loads an interstitial through a network adapter and shows it in WeInterstitialAdActivity. load()
 * parses the unit ID as "we-<platform>-<placement>" and checks connectivity and platform support;
 * requestAd() then builds the adapter, caches an InterstitialSession under getUniqueId() in the
 * shared AdCache and starts loading. show() passes that same ID to the activity, so setUnitId()
 * must precede load() and load() must precede show(). For the APP platform show() enforces a
 * per-24-hour display cap kept in AdPrefs.
 */
package com.ralredex.ads.we;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralredex.ads.AdError;
import com.ralredex.ads.adapter.NativeAdAdapter;
import com.ralredex.ads.core.AdEventListener;
import com.ralredex.ads.core.AdapterFactory;
import com.ralredex.ads.core.RandomPicker;
import com.ralredex.ads.util.Log2;
import com.ralredex.ads.we.session.AdSession;
import com.ralredex.ads.we.session.InterstitialSession;

import java.util.ArrayList;
import java.util.List;

public class WeInterstitialAd extends BaseAd {

    /**
     * Shared across instances; entries are keyed by getUniqueId(), which includes this instance's
     * creation time.
     */
    private AdCache adCache = AdCache.getInstance();
    private UnitSpec currentSlot;
    /**
     * Defaults to 0; a negative value removes the display cap. It also becomes the picker's limit.
     */
    private int frequencyCap;

    public WeInterstitialAd(Context context) {
        super(context);
    }

    /**
     * Reports first, then clears both flags and drops the cached session; the adapter is destroyed
     * only for BMOB sessions, and exceptions doing so are ignored.
     */
    private void failLoad(int errorCode) {
        if (listener != null) {
            listener.onAdFailedToLoad(errorCode);
        }

        loading = false;
        loaded = false;

        AdSession adSession = adCache.removeAd(getUniqueId());
        if (adSession == null) {
            return;
        }
        try {
            if (adSession.getPlatform() == Platforms.BMOB &&
                    adSession instanceof InterstitialSession) {
                NativeAdAdapter adapter = ((InterstitialSession) adSession).getAdapter();
                if (adapter != null) {
                    adapter.destroy();
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The listener runs before the flags change, so isLoaded() called inside onAdLoaded still
     * returns the old value.
     */
    private void notifyLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }

        loaded = true;
        loading = false;
    }

    private void requestAd() {
        if (context == null) {
            failLoad(1);

            return;
        }

        // One placement ID and the platform index, plus capacity 0, the cap as limit and delay 30,
        // are handed to the factory as they stand.
        RandomPicker fsAdPicker = new RandomPicker();
        fsAdPicker.index = currentSlot.platform;
        List<String> ids = new ArrayList<>();
        ids.add(currentSlot.placementId);
        fsAdPicker.items = ids;
        fsAdPicker.capacity = 0;
        fsAdPicker.limit = frequencyCap;
        fsAdPicker.delay = 30;

        final NativeAdAdapter adapter = AdapterFactory.getInstance().createAdapter(
                Platforms.toAdapterId(currentSlot.platform),
                context,
                fsAdPicker);

        // With no adapter, load fails with code 1 and no session is cached.
        if (adapter == null) {
            failLoad(1);

            return;
        }

        adapter.setAdListener(new AdEventListener() {
            @Override
            public void onLoadFailed(int id, AdError err) {
                Log2.debug("WeInterstitialAd", "onError() :" + err);
                failLoad(err.errorCode);
            }

            @Override
            public void onLoaded(int id) {
                Log2.debug("WeInterstitialAd", "onAdLoaded()");
                if (adapter != null) {
                    notifyLoaded();
                } else {
                    failLoad(3);
                }
            }

            @Override
            public void onClosed(int id) {
                Log2.debug("WeInterstitialAd", "onAdClosed()");
                if (listener != null) {
                    listener.onAdClosed();
                }

                if (adCache != null) {
                    // The session is looked up at callback time, so once release() or failLoad()
                    // removed it only the outer listener hears the close.
                    AdSession session = adCache.getAd(getUniqueId());

                    if ((null != session) &&
                            (session instanceof InterstitialSession)) {
                        ((InterstitialSession)session).fireClose();
                    }
                }
            }

            @Override
            public void onShown(int id) {
                Log2.debug("WeInterstitialAd", "onAdShown()");
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onClicked(int id) {
                Log2.debug("WeInterstitialAd", "onAdClicked()");
                if (listener != null) {
                    listener.onAdClicked();
                }

                AdSession session = adCache.getAd(getUniqueId());

                if ((null != session) &&
                        (session instanceof InterstitialSession)) {
                    ((InterstitialSession)session).fireOpen();
                }
            }
        });

        // create session for this ad
        InterstitialSession session = new InterstitialSession(
                unitId,
                currentSlot.platform);

        // Cached before loadAd(), so failLoad() from a load error can find and release this
        // session.
        session.setAdapter(adapter);
        session.setListener(listener);
        // save session
        adCache.putAd(getUniqueId(), session);

        try {
            // Only IllegalStateException maps to failure code 0; other exceptions propagate out of
            // load().
            adapter.loadAd();
        } catch (IllegalStateException e) {
            Log2.error("WeInterstitialAd", e.getMessage());
            failLoad(0);
        }
    }

    public void load() {
        loading = true;

        // An already loaded ad is reported again without a new request; loaded is cleared only by
        // failLoad() or release().
        if (loaded) {
            notifyLoaded();
        } else if ((null == unitId) || unitId.isEmpty()) {
            failLoad(1);
        } else {
            currentSlot = parseUnitId(unitId);
            if (currentSlot == null) {
                failLoad(1);

                return;
            }

            // No network fails with code 2; an unsupported platform fails with code 1 like other
            // unit ID problems.
            if (!isNetworkConnected()) {
                failLoad(2);
            } else if (Platforms.isSupported(currentSlot.platform)) {
                requestAd();
            } else {
                failLoad(1);
            }
        }
    }

    /**
     * A negative cap always passes and a missing store never does. The window start sits under
     * "WE_AD_FR" and the count under "WE_AD_LC"; a missing start or one over 24 hours (86,400,000
     * ms) old opens a new window at count 0 and passes. Inside the window the count must stay
     * below the cap: with cap 2 the first show opens the window, the second sees 1 and passes, the
     * third sees 2 and is refused. With cap 0 one show per window passes.
     */
    private boolean canShowByFrequency() {
        if (frequencyCap < 0) {
            return true;
        }

        if (store != null) {
            long requestTime = store.getLong("WE_AD_FR", -1L);
            if (requestTime == -1) {
                store.putLong("WE_AD_FR", System.currentTimeMillis());
                store.putInt("WE_AD_LC", 0);
            } else if (System.currentTimeMillis() - requestTime > 24L * 60L * 60L * 1000L) {
                store.putLong("WE_AD_FR", System.currentTimeMillis());
                store.putInt("WE_AD_LC", 0);
            } else {
                int count = store.getInt("WE_AD_LC", 0);
                if (count >= frequencyCap) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    public void show() {
        boolean canShow = true;

        // Nothing to show before a unit id was parsed by load().
        if (currentSlot == null) {
            return;
        }

        // Only the APP platform is capped; others show whenever load() has parsed a slot.
        if (currentSlot.platform == Platforms.APP) {
            canShow = canShowByFrequency();
        }

        if (!canShow) {
            return;
        }

        try {
            Intent intent = new Intent(context, WeInterstitialAdActivity.class);
            intent.putExtra("ralredex_unit_id", getUniqueId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            return;
        }

        // Counted only after the launch succeeded, so a failed launch doesn't use up the cap.
        if (currentSlot.platform == Platforms.APP && store != null) {
            store.putInt(
                    "WE_AD_LC",
                    store.getInt("WE_AD_LC", 0) + 1);
        }
    }

    /**
     * Unlike failLoad(), the adapter is destroyed for every platform except APP.
     */
    public void release() {
        loading = false;
        loaded = false;

        AdSession adSession = adCache.removeAd(getUniqueId());
        if (adSession == null) {
            return;
        }
        try {
            if (adSession.getPlatform() != Platforms.APP &&
                    adSession instanceof InterstitialSession) {
                NativeAdAdapter adapter = ((InterstitialSession) adSession).getAdapter();
                if (adapter != null) {
                    adapter.destroy();
                }
            }
        } catch (Exception ignore) {
        }
    }

    public void setFrequencyCap(int frequencyCap) {
        this.frequencyCap = frequencyCap;
    }

    /**
     * True when any network is CONNECTED; no context or no service gives false.
     */
    private boolean isNetworkConnected() {
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo ni : infos) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * "we-p-123" splits into ["we", "p", "123"] and, if PlatformNames.parse accepts "p", yields
     * placement "123"; later chunks are dropped, so "we-p-12-34" gives "12". Under three chunks, a
     * first chunk other than "we" or platform -1 give null.
     */
    private UnitSpec parseUnitId(String unitId) {
        if (unitId == null || unitId.isEmpty()) {
            return null;
        }

        String[] chunks = unitId.split("-");
        if (chunks.length < 3) {
            return null;
        }

        if (!"we".equals(chunks[0])) {
            return null;
        }

        UnitSpec spec = new UnitSpec();
        spec.platform = PlatformNames.parse(chunks[1]);
        if (spec.platform == -1) {
            return null;
        }

        spec.placementId = chunks[2];

        return spec;
    }

    class UnitSpec {
        int platform;
        String placementId;
    }
}
