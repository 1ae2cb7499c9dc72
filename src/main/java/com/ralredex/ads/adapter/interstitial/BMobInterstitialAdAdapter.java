/*
 * Wraps a BMob SDK interstitial behind BaseAdapter2. One placement id is drawn from the picker
 * when the adapter is built, and it is used for a loader whose loadAd requests a single 360x640
 * interstitial. The SDK callbacks store the returned ad, flip the loaded and shown flags that
 * isLoaded and isShown report, and forward each event to the base class notify methods. show works
 * only after the load listener has stored an ad, so the order of calls is build, load, wait for
 * notifyLoaded, then show.
 */
package com.ralredex.ads.adapter.interstitial;

import android.content.Context;

import com.bmob.adsdk.AdError;
import com.bmob.adsdk.AdLoader;
import com.bmob.adsdk.AdManager;
import com.bmob.adsdk.AdSize;
import com.bmob.adsdk.AdSlot;
import com.bmob.adsdk.InterstitialAd;
import com.ralredex.ads.adapter.BaseAdapter2;
import com.ralredex.ads.core.RandomPicker;
import com.ralredex.ads.util.Log2;

public class BMobInterstitialAdAdapter extends BaseAdapter2 {

    private String placementId;
    private boolean shown = false;
    private boolean loaded = false;

    private AdLoader adLoader;
    private InterstitialAd interstitialAd;

    public BMobInterstitialAdAdapter(Context context, RandomPicker picker){
        super(context, picker);
        // The id is picked once per adapter. If it is null or empty, no loader is created and
        // adLoader stays null, so every later loadAd reports failure code 0.
        placementId = picker.pickRandom();
        if (placementId != null && !placementId.isEmpty()) {
            Log2.log("BMobInterstitialAdAdapter", "create pid: " + placementId);
            adLoader = AdManager.getInstance().createAdLoader(context);
            shown = false;
            loaded = false;
        } else {
            return;
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void show() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public void loadAd() {
        Log2.log("BMobInterstitialAdAdapter", "loadAd()");

        // Any exception thrown by the SDK while the request is built or sent is reported as
        // failure code 0 instead of escaping. super.loadAd still runs afterwards on every path,
        // including after a failure has already been notified.
        try{
            if (adLoader != null) {
                AdSlot adSlot = new AdSlot.Builder().setSlotId(placementId).setSize(AdSize.INTERSTITIAL_360_640).setAdCount(1).build();
                adLoader.loadInterstitialAd(adSlot, loadListener);
            } else {
                notifyLoadFailed(new com.ralredex.ads.AdError(0));
            }
        }catch(Exception ex){
            notifyLoadFailed(new com.ralredex.ads.AdError(0));
        }
        super.loadAd();
    }

    /**
     * SDK errors map to local codes as follows: CONNECT_ERROR gives 2, NO_FILL gives 3,
     * INTERNAL_ERROR gives 0, and both INVALID_REUQUEST and LOAD_TOO_FREQUENTLY give 1. Any other
     * value keeps -1; for example, an unlisted error is reported as AdError(-1).
     */
    private AdLoader.InterstitialAdListener loadListener = new AdLoader.InterstitialAdListener() {
        @Override
        public void onAdFailedToLoad(AdError adError) {
            // map the SDK error to a ralredex error code
            int code = -1;

            if (adError == AdError.CONNECT_ERROR) {
                code = 2;
            } else if (adError == AdError.NO_FILL) {
                code = 3;
            } else if (adError == AdError.INTERNAL_ERROR) {
                code = 0;
            } else if (adError == AdError.INVALID_REUQUEST) {
                code = 1;
            } else if (adError == AdError.LOAD_TOO_FREQUENTLY) {
                code = 1;
            }
            notifyLoadFailed(new com.ralredex.ads.AdError(code));
        }

        @Override
        public void onInterstitialAdLoaded(InterstitialAd interstitialAd) {
            // A null ad is treated as no fill, code 3. The interaction listener is attached before
            // notifyLoaded, so a caller that shows the ad from inside the loaded callback still
            // gets its events.
            if (interstitialAd != null) {
                BMobInterstitialAdAdapter.this.interstitialAd = interstitialAd;
                BMobInterstitialAdAdapter.this.loaded = true;
                BMobInterstitialAdAdapter.this.interstitialAd.setInteractionListener(interactionListener);
                notifyLoaded();
            } else {
                notifyLoadFailed(new com.ralredex.ads.AdError(3));
            }
        }
    };


    /**
     * A click or a shown callback marks the ad as shown and no longer loaded, so isLoaded is false
     * from then on. Close clears both flags, so another loadAd is needed before the next show.
     */
    private InterstitialAd.AdInteractionListener interactionListener = new InterstitialAd.AdInteractionListener() {
        @Override
        public void onAdClicked(InterstitialAd interstitialAd) {
            BMobInterstitialAdAdapter.this.shown = true;
            BMobInterstitialAdAdapter.this.loaded = false;
            notifyClicked();
        }

        @Override
        public void onAdShown(InterstitialAd interstitialAd) {
            BMobInterstitialAdAdapter.this.shown = true;
            BMobInterstitialAdAdapter.this.loaded = false;
            notifyShown();
        }

        @Override
        public void onAdClosed(InterstitialAd interstitialAd) {
            BMobInterstitialAdAdapter.this.shown = false;
            BMobInterstitialAdAdapter.this.loaded = false;
            notifyClosed();
        }
    };

}
