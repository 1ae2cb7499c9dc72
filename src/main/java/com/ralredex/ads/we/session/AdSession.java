/*
 * Holds an ad slot's id, a platform code and an optional listener, and tells that listener the ad
 * closed when close is called.
 */
package com.ralredex.ads.we.session;

public class AdSession {

    protected com.ralredex.ads.we.AdListener listener;
    protected String slotId;
    protected int platform;

    public AdSession(String slotId, int platform) {
        this.slotId = slotId;
        this.platform = platform;
    }

    public void setListener(com.ralredex.ads.we.AdListener listener) {
        this.listener = listener;
    }

    public int getPlatform() {
        return this.platform;
    }

    public void close() {
        // With no listener set, close does nothing.
        if (this.listener != null) {
            this.listener.onAdClosed();
        }
    }
}
