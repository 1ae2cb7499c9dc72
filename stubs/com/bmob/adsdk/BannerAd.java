package com.bmob.adsdk;

import android.content.Context;
import android.view.View;

/*
 * Stand-in for the BMob ad network SDK (com.bmob.adsdk), which no registry here serves. A plain
 * replacement that lets the ad adapters run: see AdManager for its rules.
 */
public class BannerAd {
    private final View bannerView;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked(BannerAd ad);

        void onAdShown(BannerAd ad);
    }

    BannerAd(Context context, AdSlot slot) {
        bannerView = AdView.create(context, slot);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(BannerAd.this);
                }
            }
        });
        AdView.whenShown(bannerView, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShown(BannerAd.this);
                }
            }
        });
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
