/*
 * Wraps a BMob SDK native ad as a NativeAdAdapter. A loader is created for one picked placement
 * id, and loadAd asks it for a single ad in a 640x320 slot. The first ad returned is kept in
 * nativeAd, and the getters read their fields from it, returning null or fixed values until it is
 * set. Registering views hands the SDK an interaction listener that forwards clicks and
 * impressions to the notify methods. SDK exceptions thrown during registration or unregistration
 * are swallowed.
 */
package com.ralredex.ads.adapter.nativead;

import android.content.Context;
import android.view.View;

import com.bmob.adsdk.AdError;
import com.bmob.adsdk.AdImage;
import com.bmob.adsdk.AdLoader;
import com.bmob.adsdk.AdManager;
import com.bmob.adsdk.AdSize;
import com.bmob.adsdk.AdSlot;
import com.bmob.adsdk.NativeAd;
import com.ralredex.ads.adapter.NativeAdAdapter;
import com.ralredex.ads.core.AdSource;
import com.ralredex.ads.core.RandomPicker;
import com.ralredex.ads.util.Log2;

import java.util.List;

public class BMobNativeAdAdapter extends NativeAdAdapter {

    private String placementId;
    private AdLoader adLoader;
    private NativeAd nativeAd;

    public BMobNativeAdAdapter(Context context, RandomPicker picker) {
        super(context, picker);
        // If the id is null or empty, adLoader stays null; loadAd then sends no request and this
        // class issues no failure notice.
        placementId = picker.pickRandom();
        if (placementId != null && !placementId.isEmpty()) {
            Log2.log("BMobNativeAdAdapter", "create pid: " + placementId);
            adLoader = AdManager.getInstance().createAdLoader(context);
        } else {
            return;
        }
    }

    @Override
    public void loadAd() {
        // super.loadAd runs before the request here, so its work is done even if the request then
        // throws.
        super.loadAd();
        Log2.log("BMobNativeAdAdapter", "loadAd()");

        try{
            if (adLoader != null) {
                AdSlot adSlot = new AdSlot.Builder().setSlotId(placementId).setSize(new AdSize(640, 320)).setAdCount(1).build();
                adLoader.loadNativeAd(adSlot, loadListener);
            }
        }catch(Exception ex){
            notifyLoadFailed(new com.ralredex.ads.AdError(0));
        }
    }

    @Override
    public void registerViewForInteraction(View view) {
        // Registration does nothing until an ad has loaded, and an SDK exception leaves the view
        // unregistered without any notice.
        try {
            if(nativeAd != null) {
                nativeAd.registerViewForInteraction(view, interactionListener);
            }
        } catch(Exception ex) {

        }
    }

    @Override
    public void registerViewForInteraction(View view, List clickables) {
        try {
            if (this.nativeAd != null) {
                this.nativeAd.registerViewForInteraction(view, clickables, this.interactionListener);
            }
        } catch(Exception ex) {

        }
    }

    @Override
    public void unregisterView() {
        try {
            if (this.nativeAd != null) {
                this.nativeAd.unregisterView();
            }
        }catch (Exception ex){

        }
    }

    @Override
    public int getAdSourceType() {
        return AdSource.BMOB;
    }

    @Override
    public String getAdTitle() {
        return this.nativeAd != null ? this.nativeAd.getTitle() : null;
    }

    @Override
    public String getAdSubtitle() {
        // The SDK ad has no subtitle field, so null is returned.
        return null;
    }

    @Override
    public String getIconUrl() {
        return this.nativeAd != null ? this.nativeAd.getIconUrl() : null;
    }

    @Override
    public String getCoverUrl() {
        String strCoverUrl = null;

        if (this.nativeAd != null) {
            List<AdImage> lstImage = this.nativeAd.getImageList();
            // The cover is the URL of the first image only. A null or empty image list, or no ad
            // at all, gives null.
            if (lstImage != null && lstImage.size() > 0) {

                strCoverUrl = lstImage.get(0).getUrl();
            }
        }
        return strCoverUrl;
    }

    @Override
    public double getRating() {
        // This is a fixed rating that does not depend on the loaded ad.
        return 5.0;
    }

    @Override
    public String getAdChoiceLinkUrl() {
        return null;
    }

    @Override
    public String getCallToAction() {
        return this.nativeAd != null ? this.nativeAd.getCallToAction() : null;
    }

    @Override
    public String getAdBody() {
        return this.nativeAd != null ? this.nativeAd.getDescription() : null;
    }

    @Override
    public String getLandingUrl() {
        return null;
    }

    @Override
    public void destroy() {
        // Only the views are detached and a pending timeout dropped. The ad and the loader stay
        // referenced.
        super.destroy();
    }

    /**
     * The codes match the interstitial adapter's mapping; for example, NO_FILL is reported as
     * AdError(3), and an unlisted error is reported as -1.
     */
    private AdLoader.NativeAdListener loadListener = new AdLoader.NativeAdListener() {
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
        public void onNativeAdLoaded(List<NativeAd> list) {
            // Only the first ad is kept even if the SDK returns more. A null or empty list is
            // reported as no fill, code 3.
            if (list != null && list.size() > 0) {
                BMobNativeAdAdapter.this.nativeAd = list.get(0);
                notifyLoaded();
            } else {
                notifyLoadFailed(new com.ralredex.ads.AdError(3));
            }
        }
    };

    /**
     * These callbacks arrive only for views registered through registerViewForInteraction while an
     * ad was held.
     */
    private NativeAd.AdInteractionListener interactionListener = new NativeAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, NativeAd nativeAd) {
            notifyClicked();
        }

        @Override
        public void onAdShown(NativeAd nativeAd) {
            notifyShown();
        }
    };

}
