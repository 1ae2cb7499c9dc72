package com.ralredex.ads.core;

import com.ralredex.ads.AdError;

/**
 * Events of one adapter; id is the index of the adapter's RandomPicker.
 */
public interface AdEventListener {
    /**
     * Every method receives the adapter's RandomPicker index as id, so one listener can serve
     * several adapters.
     */
    void onLoaded(int id);

    void onLoadFailed(int id, AdError error);

    void onClosed(int id);

    void onShown(int id);

    void onClicked(int id);
}
