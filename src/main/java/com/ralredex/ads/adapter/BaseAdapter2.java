/*
 * Adds to EventAdapter a Context for the interstitial to work with, and two state queries. AdSdk
 * reads isLoaded before it answers a load or shows the ad.
 */
package com.ralredex.ads.adapter;

import android.content.Context;

import com.ralredex.ads.core.RandomPicker;

/**
 * Base of the interstitial adapters.
 */
public abstract class BaseAdapter2 extends EventAdapter {
    protected Context context;

    public BaseAdapter2(Context context, RandomPicker adConfig) {
        super(adConfig);
        this.context = context;
    }

    public abstract boolean isLoaded();

    public abstract boolean isShown();
}
