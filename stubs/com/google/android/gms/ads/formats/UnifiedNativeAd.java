package com.google.android.gms.ads.formats;

/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats), which no registry here
 * serves: the members the native ad binders call, and no ad network behind them.
 */
public abstract class UnifiedNativeAd extends NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();
}
