/*
 * Adapts a WeInterstitialAd to BaseAdapter2. The constructor configures one instance with a picked
 * unit id, the picker's frequency cap and a listener that forwards every ad event to the matching
 * notify method. isLoaded asks the wrapped ad directly, while shown is a local flag that show sets
 * and that close or destroy clears. After destroy the reference is null, so loadAd then fails with
 * code 1 and show does nothing.
 */
package com.ralredex.ads.adapter.interstitial;

import android.content.Context;

import com.ralredex.ads.AdError;
import com.ralredex.ads.adapter.BaseAdapter2;
import com.ralredex.ads.core.AdSource;
import com.ralredex.ads.core.RandomPicker;
import com.ralredex.ads.stats.AdStats;
import com.ralredex.ads.we.WeAdListener;
import com.ralredex.ads.we.WeInterstitialAd;

public class RalreDexInterstitialAdAdapter extends BaseAdapter2 {

    private String placementId;
    private WeInterstitialAd ralreDexAd = null;
    private boolean shown = false;

    public RalreDexInterstitialAdAdapter(Context context, RandomPicker picker){
        super(context, picker);
        placementId = picker.pickRandom();
        ralreDexAd = new WeInterstitialAd(context);
        ralreDexAd.setUnitId(placementId);
        ralreDexAd.setFrequencyCap(picker.limit);
        ralreDexAd.setListener(listener);
    }

    @Override
    public boolean isLoaded() {
        if(ralreDexAd != null) {
            return ralreDexAd.isLoaded();
        } else {
            return false;
        }
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void destroy() {
        shown = false;
        if(ralreDexAd != null) {
            // The ad is released and the reference is dropped, so every later call takes its null
            // branch.
            ralreDexAd.release();
            ralreDexAd = null;
        }
    }

    @Override
    public void show() {
        if(ralreDexAd != null) {
            ralreDexAd.show();
            // shown is set right after the show request, before any shown callback arrives.
            shown = true;
        }
    }

    @Override
    public void loadAd() {
        if(ralreDexAd == null){
            notifyLoadFailed(new AdError(1));
            return;
        }
        // While an ad is already loaded, no new request is made, so this call brings no new load
        // callback and arms no timeout.
        if (!ralreDexAd.isLoaded()) {
            super.loadAd();
            ralreDexAd.load();
        }
    }

    private WeAdListener listener = new WeAdListener() {
        @Override
        public void onAdClosed() {
            notifyClosed();
            // notifyClosed runs while shown is still true, so code reacting to the close still
            // sees isShown return true.
            shown = false;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            notifyLoadFailed(new AdError(errorCode));
        }

        @Override
        public void onAdLoaded() {
            notifyLoaded();
        }

        @Override
        public void onAdClicked() {
            notifyClicked();
            // Besides the notify call, each click is counted in AdStats under the WE network name,
            // but only when a placement id was picked.
            if (placementId != null) {
                AdStats.trackClick(placementId, AdSource.getNetworkName(AdSource.WE));
            }
        }

        @Override
        public void onAdShown() {
            notifyShown();
        }
    };
}
