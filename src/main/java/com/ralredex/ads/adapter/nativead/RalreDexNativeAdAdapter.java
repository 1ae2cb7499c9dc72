/*
 * Adapts a WeAppDownloadAd to NativeAdAdapter. The ad object exists only when the picker yields a
 * non-empty id, which is why every member checks nativeAd for null. Loading is delegated to the
 * ad, whose listener forwards load, failure, click, show and close events to the notify methods.
 * Views are registered through the base class registerView with a callback that passes clicks to
 * the ad and reports impressions. unregisterView and destroy both release those views.
 */
package com.ralredex.ads.adapter.nativead;

import android.content.Context;
import android.view.View;

import com.ralredex.ads.AdError;
import com.ralredex.ads.adapter.NativeAdAdapter;
import com.ralredex.ads.core.AdSource;
import com.ralredex.ads.core.RandomPicker;
import com.ralredex.ads.util.Log2;
import com.ralredex.ads.we.WeAdListener;
import com.ralredex.ads.we.WeAppDownloadAd;

import java.util.ArrayList;
import java.util.List;

public class RalreDexNativeAdAdapter extends NativeAdAdapter{

    private WeAppDownloadAd nativeAd;

    public RalreDexNativeAdAdapter(Context context, RandomPicker picker) {
        super(context, picker);
        String id = picker.pickRandom();
        if (id != null && !id.isEmpty()) {
            Log2.log("RalreDexNativeAdAdapter", "create, the placementId is " + id);
            nativeAd = new WeAppDownloadAd(context);
            nativeAd.setUnitId(id);
            nativeAd.setListener(listener);
        } else {
            return;
        }
    }

    @Override
    public void loadAd() {
        // Without an ad object this returns with no request and no callback of any kind.
        if (nativeAd != null) nativeAd.load();
    }

    @Override
    public void registerViewForInteraction(View containerView) {
        // With no context, nothing is registered and no views are collected.
        if (context == null) return;
        List<View> clickableView = new ArrayList<View>();
        collectViews(clickableView, containerView); // collect the container's views into the list

        // The container itself is passed along with the list of collected views as the clickables.
        registerViewForInteraction(containerView, clickableView);
    }

    @Override
    public void registerViewForInteraction(View containerView, List clickables) {
        registerView(containerView, clickables, new InteractionListener() {
            @Override
            public void onClick() {
                // The click is handed to the ad rather than notified here, so notifyClicked comes
                // only from the ad listener's onAdClicked. Exceptions are dropped so that a tap
                // never fails the UI.
                try {
                    if (context == null || nativeAd == null) {
                        return;
                    }
                    nativeAd.onClick();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onImpression() {
                try {
                    // An impression from a registered view goes straight to notifyShown,
                    // separately from the ad's own onAdShown callback.
                    notifyShown();
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void unregisterView() {
        releaseViews();
    }

    @Override
    public int getAdSourceType() {
        return AdSource.WE;
    }

    @Override
    public String getAdTitle() {
        return nativeAd != null ? nativeAd.getTitle() : null;
    }

    @Override
    public String getAdSubtitle() {
        // The subtitle comes from the ad's description.
        return nativeAd != null ? nativeAd.getDescription() : null;
    }

    @Override
    public String getIconUrl() {
        // The icon URL comes from the ad's image URL.
        return nativeAd != null ? nativeAd.getImageUrl() : null;
    }

    @Override
    public String getCoverUrl() {
        return nativeAd != null ? nativeAd.getCoverUrl() : null;
    }

    @Override
    public double getRating() {
        // The rating is 0 when there is no ad.
        return nativeAd != null ? nativeAd.getRating() : 0;
    }

    @Override
    public String getAdChoiceLinkUrl() {
        return null;
    }

    @Override
    public String getCallToAction() {
        // This returns the ad's landing URL, or the literal "Install" when there is no ad.
        return nativeAd != null ? nativeAd.getLandingUrl() : "Install";
    }

    @Override
    public String getAdBody() {
        // The body is the ad's click URL.
        return nativeAd != null ? nativeAd.getClickUrl() : null;
    }

    @Override
    public String getLandingUrl() {
        // The landing URL is the ad's fallback URL.
        return nativeAd != null ? nativeAd.getFallbackUrl() : null;
    }

    @Override
    public void destroy() {
        super.destroy();
        // The base class releases its views first, then the ad's data is cleared. The nativeAd
        // reference itself is kept, so the getters still call into it afterwards.
        if(nativeAd != null) nativeAd.clear();
    }

    private WeAdListener listener = new WeAdListener() {
        @Override
        public void onAdClosed() {
            notifyClosed();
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
        }

        @Override
        public void onAdShown() {
            notifyShown();
        }
    };
}
