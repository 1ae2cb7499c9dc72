package com.ralredex.ads.we.session;

public class AdSession {

    protected com.ralredex.ads.we.AdListener listener;
    protected String slotId;
    protected int position;

    public AdSession(String str, int i) {
        this.slotId = str;
        this.position = i;
    }

    public void setListener(com.ralredex.ads.we.AdListener listener) {
        this.listener = listener;
    }

    public int getPlatform() {
        return this.position;
    }

    /**
     * Notifies only the listener set most recently. If no listener is set, closing does nothing.
     */
    public void close() {
        if (this.listener != null) {
            this.listener.onAdClosed();
        }
    }
}
