package com.ralredex.ads.adapter;

import android.content.Context;

/**
 * Starts and stops one ad network's SDK.
 */
public abstract class InitAdapter {
    /**
     * deInit undoes init for the network whose SDK this adapter starts.
     */
    public abstract void init(Context context);

    public abstract void deInit();
}
