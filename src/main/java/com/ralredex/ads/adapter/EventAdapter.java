/*
 * Turns an adapter's reports of load, failure, show, click and close into AdEventListener calls
 * posted on the main looper. The listener therefore runs on the main thread, whatever thread the
 * report came from. loadAd arms a delayed timeout message that turns into onLoadFailed with code
 * 4, unless notifyLoaded or notifyLoadFailed removes it first.
 */
package com.ralredex.ads.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralredex.ads.AdError;
import com.ralredex.ads.core.AdEventListener;
import com.ralredex.ads.core.RandomPicker;

/**
 * The listener, the main-looper notifications and the load timeout that the interstitial
 * (BaseAdapter2) and banner (ViewAdapter) adapters share. Every event carries adConfig.index.
 */
public abstract class EventAdapter extends AdAdapter {
    /**
     * The what codes of the handler's messages; only MSG_AD_TIMEOUT is ever sent delayed.
     */
    private static final int MSG_AD_LOADED = 0;
    private static final int MSG_AD_LOAD_FAILED = 1;
    private static final int MSG_AD_CLOSED = 2;
    private static final int MSG_AD_SHOWN = 3;
    private static final int MSG_AD_CLICKED = 4;
    private static final int MSG_AD_TIMEOUT = 5;

    protected RandomPicker adConfig;
    private AdEventListener adListener;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message handled before setAdListener, or after the listener was set to null, is
            // dropped, not kept for later.
            if (adListener == null) {
                return;
            }
            // Read when the message is handled, not when it was sent, so a later change to
            // adConfig.index shows in events still queued.
            int id = adConfig.index;
            switch (msg.what) {
                case MSG_AD_LOADED:
                    adListener.onLoaded(id);
                    break;
                case MSG_AD_LOAD_FAILED:
                    adListener.onLoadFailed(id, (AdError) msg.obj);
                    break;
                case MSG_AD_CLOSED:
                    adListener.onClosed(id);
                    break;
                case MSG_AD_SHOWN:
                    adListener.onShown(id);
                    break;
                case MSG_AD_CLICKED:
                    adListener.onClicked(id);
                    break;
                case MSG_AD_TIMEOUT:
                    adListener.onLoadFailed(id, new AdError(4));
                    break;
                default:
                    break;
            }
        }
    };

    public EventAdapter(RandomPicker adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * Arms the load timeout of adConfig.delay seconds, unless this load's result is already
     * queued (a subclass that failed before calling super.loadAd()).
     */
    @Override
    public void loadAd() {
        // A queued loaded or failed message means this load already has its result. Arming a timer
        // then would add a second, false failure.
        if (!handler.hasMessages(MSG_AD_LOADED) && !handler.hasMessages(MSG_AD_LOAD_FAILED)) {
            // Removing first keeps at most one timer, so a repeated loadAd restarts the countdown
            // rather than stacking timeouts. Example: delay 30 waits 30 * 1000 = 30000 ms.
            handler.removeMessages(MSG_AD_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, adConfig.delay * 1000L);
        }
    }

    @Override
    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    protected void notifyLoaded() {
        // Cancelling the timer before posting keeps a late timeout from following a success as a
        // failure.
        handler.removeMessages(MSG_AD_TIMEOUT);
        handler.sendEmptyMessage(MSG_AD_LOADED);
    }

    protected void notifyLoadFailed(AdError error) {
        handler.removeMessages(MSG_AD_TIMEOUT);
        handler.sendMessage(handler.obtainMessage(MSG_AD_LOAD_FAILED, error));
    }

    protected void notifyShown() {
        handler.sendEmptyMessage(MSG_AD_SHOWN);
    }

    protected void notifyClicked() {
        handler.sendEmptyMessage(MSG_AD_CLICKED);
    }

    protected void notifyClosed() {
        handler.sendEmptyMessage(MSG_AD_CLOSED);
    }
}
