/*
 * Extends the base session with an adapter and a separate callback that fireOpen and fireClose
 * notify. These calls never touch the inherited listener, so close and fireClose report closing to
 * different receivers.
 */
package com.ralredex.ads.we.session;

import com.ralredex.ads.adapter.NativeAdAdapter;

public class InterstitialSession extends AdSession {
    private NativeAdAdapter adapter;
    private Callback2 callback;

    public InterstitialSession(String slotId, int platform) {
        super(slotId, platform);
    }

    public void setAdapter(NativeAdAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Null until setAdapter is called.
     */
    public NativeAdAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * A later call replaces the earlier callback, so only one receiver is notified.
     */
    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public void fireClose() {
        // Firing before setCallback does nothing.
        if (this.callback != null) {
            this.callback.onClose();
        }
    }

    public void fireOpen() {
        if (this.callback != null) {
            this.callback.onOpen();
        }
    }

    /**
     * 广告回调。
     */
    public interface Callback2 {
        void onOpen();

        void onClose();
    }
}
