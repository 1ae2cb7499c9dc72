/*
 * Banner adapter that loads a 320x50 banner through the ad SDK's AdLoader, for one placement id
 * picked at random from the config, and attaches the banner view when shown. The constructor
 * creates the loader only if an id was picked. loadAd reports failure code 0 when there is no
 * loader or when the request throws. SDK callbacks feed the base class notify methods: loaded,
 * failed with a mapped code, clicked and shown.
 */
package com.ralredex.ads.adapter.banner;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.bmob.adsdk.AdError;
import com.bmob.adsdk.AdLoader;
import com.bmob.adsdk.AdManager;
import com.bmob.adsdk.AdSize;
import com.bmob.adsdk.AdSlot;
import com.bmob.adsdk.BannerAd;
import com.ralredex.ads.adapter.ViewAdapter;
import com.ralredex.ads.core.RandomPicker;
import com.ralredex.ads.util.Log2;

public class BMobBannerAdAdapter extends ViewAdapter {
    private String placementId;
    private AdLoader adLoader;
    private BannerAd bannerAd;

    public BMobBannerAdAdapter(ViewGroup container, RandomPicker adConfig) {
        super(container, adConfig);

        placementId = adConfig.pickRandom();
        // An empty pick leaves adLoader null, which loadAd turns into a failure.
        if (TextUtils.isEmpty(placementId)) {
            return;
        }

        Log2.debug("BMobBannerAdAdapter", "create pid: " + placementId);

        adLoader = AdManager.getInstance().createAdLoader(container.getContext());
    }

    @Override
    public void loadAd() {
        try {
            if (adLoader == null) {
                notifyLoadFailed(new com.ralredex.ads.AdError(0));
            } else {
                AdSlot adSlot = new AdSlot.Builder()
                        .setSlotId(placementId)
                        .setSize(AdSize.BANNER_320_50)
                        .build();

                adLoader.loadBannerAd(adSlot, bannerListener);
            }
        } catch (Exception e) {
            notifyLoadFailed(new com.ralredex.ads.AdError(0));
        }

        // Runs on every path, after the request is issued or has failed.
        super.loadAd();
    }

    @Override
    public void show() {
        // Before a load succeeds bannerAd is null and nothing is attached, but super.show still
        // runs.
        if (bannerAd != null) {
            attachView(bannerAd.getBannerView());
        }
        super.show();
    }

    @Override
    public void destroy() {

    }

    private BannerAd.AdInteractionListener interactionListener = new BannerAd.AdInteractionListener() {
        @Override
        public void onAdClicked(BannerAd ad) {
            notifyClicked();
        }

        @Override
        public void onAdShown(BannerAd ad) {
            notifyShown();
        }
    };

    private AdLoader.BannerAdListener bannerListener = new AdLoader.BannerAdListener() {

        @Override
        public void onAdFailedToLoad(AdError adError) {
            // SDK errors map to codes: CONNECT_ERROR gives 2, NO_FILL 3, INTERNAL_ERROR 0, and
            // INVALID_REUQUEST and LOAD_TOO_FREQUENTLY 1; any other value keeps -1.
            int errorCode = -1;
            if(adError == AdError.CONNECT_ERROR){
                errorCode = 2;
            } else if(adError == AdError.NO_FILL){
                errorCode = 3;
            } else if(adError == AdError.INTERNAL_ERROR){
                errorCode = 0;
            } else if(adError == AdError.INVALID_REUQUEST || adError == AdError.LOAD_TOO_FREQUENTLY){
                errorCode = 1;
            }
            notifyLoadFailed(new com.ralredex.ads.AdError(errorCode));
        }

        @Override
        public void onBannerAdLoaded(BannerAd pBannerAd) {
            // A null banner counts as a failure with code 3, the same code NO_FILL gets.
            if (pBannerAd != null) {
                bannerAd = pBannerAd;
                // The interaction listener is set before notifyLoaded, so clicks and shows after
                // display reach the base class.
                bannerAd.setInteractionListener(interactionListener);
                notifyLoaded();
            } else {
                notifyLoadFailed(new com.ralredex.ads.AdError(3));
            }
        }
    };
}
