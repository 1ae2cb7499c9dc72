package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats), which no registry here
 * serves: the members the native ad binders call, and no ad network behind them.
 */
public class MediaView extends FrameLayout {
    /**
     * Shows nothing in this stub, unlike the real MediaView, which displays the ad's main image or
     * video.
     */
    public MediaView(Context context) {
        super(context);
    }
}
