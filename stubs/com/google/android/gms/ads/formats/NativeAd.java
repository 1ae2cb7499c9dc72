package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats), which no registry here
 * serves: the members the native ad binders call, and no ad network behind them.
 */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
