/*
 * Abstract life of one ad: set a listener, load, show, then destroy. EventAdapter supplies the
 * load and listener parts for its subclasses.
 */
package com.ralredex.ads.adapter;

import com.ralredex.ads.core.AdEventListener;

/**
 * One ad of one network.
 */
public abstract class AdAdapter {
    public abstract void loadAd();

    public abstract void show();

    public abstract void setAdListener(AdEventListener adListener);

    public abstract void destroy();
}
