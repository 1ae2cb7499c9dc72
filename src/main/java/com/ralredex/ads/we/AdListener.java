package com.ralredex.ads.we;

/**
 * Events of an in-house ad.
 */
public interface AdListener {
    void onAdLoaded();

    /**
     * The error codes come from whoever calls the listener.
     */
    void onAdFailedToLoad(int errorCode);

    void onAdShown();

    void onAdClicked();

    void onAdClosed();
}
