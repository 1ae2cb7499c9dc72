package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats), which no registry here
 * serves: the members the native ad binders call, and no ad network behind them.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View imageView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private MediaView mediaView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public View getImageView() {
        return imageView;
    }

    public void setImageView(View imageView) {
        this.imageView = imageView;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View bodyView) {
        this.bodyView = bodyView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    /**
     * No caller sets a rating view, so there is none.
     */
    public View getStarRatingView() {
        return null;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    /**
     * Registers the ad with this view, after its asset views are set.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // Only stores the ad, unlike Google Mobile Ads, which registers it for clicks and
        // impressions.
        this.nativeAd = nativeAd;
    }
}
