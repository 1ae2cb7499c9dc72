/*
 * Base for native ad adapters. It turns load, show, click, close and timeout events into messages
 * on a main-looper handler, which call the AdEventListener with the config index. It also tracks
 * one registered container view for clicks and impressions. loadAd arms a timeout, and
 * notifyLoaded or notifyLoadFailed cancel it. registerView binds a shared click listener to the
 * given views, adds a zero-size watcher view that pauses or resumes polling as the window hides or
 * shows, and starts an impression check that repeats once a second until the container passes
 * isVisibleEnough. A static weak map ties each container to its adapter, so registering a view
 * that is already taken first asks its former adapter to unregister; releaseViews undoes the
 * binding.
 */
package com.ralredex.ads.adapter;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.ralredex.ads.AdError;
import com.ralredex.ads.core.AdEventListener;
import com.ralredex.ads.core.RandomPicker;
import com.ralredex.ads.util.Log2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

abstract public class NativeAdAdapter extends AdAdapter {
    private static final String TAG = "NativeAdAdapter";
    /**
     * Message codes handled by EventHandler: 0 to 5 forward listener callbacks, and 10 drives
     * impression polling.
     */
    public static final int MSG_AD_LOADED = 0;
    public static final int MSG_AD_LOAD_FAILED = 1;
    public static final int MSG_AD_CLOSED = 2;
    public static final int MSG_AD_SHOWN = 3;
    public static final int MSG_AD_CLICKED = 4;
    public static final int MSG_AD_TIMEOUT = 5;
    public static final int MSG_AD_CHECK_IMP = 10;
    /**
     * Shared by all instances. Weak keys let a container that is no longer referenced drop out,
     * and the weak value lets an adapter be collected while its view lives on. registerView uses
     * this map to unregister whichever adapter held a view before.
     */
    private static WeakHashMap<View, WeakReference<NativeAdAdapter>> registeredViews =
            new WeakHashMap<>();
    private WindowView windowWatcher;
    private EventHandler messageHandler;
    private View adView;
    /**
     * Original isClickable flag of each view bound by bindClick, restored by releaseViews.
     */
    private HashMap<View, Boolean> clickableStates = new HashMap<>();
    private HashMap<View, Boolean> viewStates = new HashMap<>();
    /**
     * Set when an impression check passes; after that registerView schedules no polling and window
     * changes are ignored.
     */
    private boolean impressed = false;
    /**
     * True while the watcher reports the window as GONE; a check that runs in this state stops
     * without rescheduling itself.
     */
    private boolean windowHidden = false;
    private boolean destroyed = false;
    protected Context context;
    protected RandomPicker adConfig;
    private AdEventListener adListener;
    private InteractionListener clickCallback = null;
    /**
     * One instance is shared by every view bindClick sets up, so each click reaches the same
     * InteractionListener. It does nothing while no listener is registered or context is null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (context == null || clickCallback == null) {
                return;
            }
            clickCallback.onClick();
        }
    };

    /**
     * Bound to the main looper, so listener callbacks arrive on the UI thread whatever thread
     * called a notify method. It holds the adapter weakly so queued messages do not keep it alive,
     * and it drops messages once the adapter is gone.
     */
    private static class EventHandler extends Handler {
        WeakReference<NativeAdAdapter> adRef;

        public EventHandler(NativeAdAdapter ad) {
            super(Looper.getMainLooper());
            adRef = new WeakReference<>(ad);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NativeAdAdapter ad = adRef.get();
            if (ad == null) {
                return;
            }

            switch (msg.what) {
                case MSG_AD_LOADED:
                    if (ad.adListener != null) {
                        ad.adListener.onLoaded(ad.adConfig.index);
                    }
                    break;
                case MSG_AD_LOAD_FAILED:
                    if (ad.adListener != null) {
                        ad.adListener.onLoadFailed(ad.adConfig.index, (AdError) msg.obj);
                    }
                    break;
                case MSG_AD_CLOSED:
                    if (ad.adListener != null) {
                        ad.adListener.onClosed(ad.adConfig.index);
                    }
                    break;
                case MSG_AD_SHOWN:
                    if (ad.adListener != null) {
                        ad.adListener.onShown(ad.adConfig.index);
                    }
                    break;
                case MSG_AD_CLICKED:
                    if (ad.adListener != null) {
                        ad.adListener.onClicked(ad.adConfig.index);
                    }
                    break;
                // Reached when scheduleTimeout's delay passes before a load result; it is reported
                // as a load failure with error code 4.
                case MSG_AD_TIMEOUT:
                    if (ad.adListener != null) {
                        ad.adListener.onLoadFailed(ad.adConfig.index, new AdError(4));
                    }
                    break;
                // Polls once a second until the container is visible enough; one passing check
                // marks impressed and calls onImpression. A hidden window ends the chain until the
                // watcher sees the window visible again, and a destroyed adapter ends it for good.
                case MSG_AD_CHECK_IMP:
                    if (ad.windowHidden || ad.destroyed) {
                        return;
                    }
                    Log2.debug(TAG, "check ad impression");
                    // With step 1, at least 1 percent of the height must be on screen vertically;
                    // see isVisibleEnough.
                    if (ad.isVisibleEnough(1)) {
                        Log2.debug(TAG, "ad impressed");
                        ad.impressed = true;
                        if (ad.clickCallback != null) {
                            ad.clickCallback.onImpression();
                        }
                    } else {
                        sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 1000);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * The handler is created here, so the notify methods and scheduleTimeout work right after
     * construction.
     */
    public NativeAdAdapter(Context context, RandomPicker adConfig) {
        this.context = context;
        this.adConfig = adConfig;
        this.messageHandler = new EventHandler(this);
    }

    @Override
    public void loadAd() {
        // Only arms the timeout; subclasses make the actual request.
        scheduleTimeout();
    }

    @Override
    public void show() {

    }

    @Override
    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    protected void notifyLoaded() {
        // Clearing the pending timeout first keeps a later MSG_AD_TIMEOUT from reporting a failure
        // after a successful load.
        messageHandler.removeMessages(MSG_AD_TIMEOUT);
        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_AD_LOADED));
    }

    protected void notifyLoadFailed(AdError error) {
        // Clearing the timeout here means a failure is reported once, not a second time by the
        // timeout.
        messageHandler.removeMessages(MSG_AD_TIMEOUT);
        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_AD_LOAD_FAILED, error));
    }

    protected void notifyShown() {
        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_AD_SHOWN));
    }

    protected void notifyClicked() {
        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_AD_CLICKED));
    }

    protected void notifyClosed() {
        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_AD_CLOSED));
    }

    protected void scheduleTimeout() {
        // adConfig.delay is in seconds; for example, delay 5 posts the timeout after 5000 ms.
        messageHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, adConfig.delay * 1000);
    }

    public String getSourcePlacementId() {
        return null;
    }

    /**
     * Destroy the native ad and clean up resources associated with it.
     */
    @Override
    public void destroy() {
        unregisterView();

        // Once set, any impression check still queued returns without reporting. A load still
        // under way reports no timeout.
        destroyed = true;
        messageHandler.removeMessages(MSG_AD_TIMEOUT);
    }

    /**
     * Unregister a view currently in use for the ad.
     */
    public abstract void unregisterView();

    /**
     * Register a view to an ad for receiving clicks.
     *
     * @param view     the view that will handle ad clicks.
     * @param clickables list of clickable views to wrap
     */
    public abstract void registerViewForInteraction(View view, List clickables);

    /**
     * Register a view to an ad for receiving clicks.
     *
     * @param view     the view that will handle ad clicks.
     */
    public abstract void registerViewForInteraction(View view);

    /**
     * 获取广告源
     */
    public abstract int getAdSourceType();

    /**
     * 获取广告title
     */
    public abstract String getAdTitle();

    /**
     * 获取广告subtitle
     */
    public abstract String getAdSubtitle();

    /**
     * 获取广告body
     */
    public abstract String getAdBody();

    public abstract String getIconUrl();

    public abstract String getCoverUrl();

    public abstract double getRating();

    /**
     * 获取广告按钮的文字
     */
    public abstract String getCallToAction();

    public abstract String getAdChoiceLinkUrl();

    /**
     * 获取广告落地页链接
     */
    public abstract String getLandingUrl();

    public String getVideoUrl(boolean sourceCache) {
        return null;
    }

    public String getVideoUrl30Sec(boolean sourceCache) {
        return null;
    }

    public View getAdChoicesView(boolean isLoadIcon) {
        return null;
    }

    public void reportVideoStart() {

    }

    public void reportVideoEnd() {

    }

    public void reportImpression() {

    }

    /**
     * Does nothing unless containerView, a non-empty clickableViews and interactionListener are
     * all given. Earlier registrations are undone first. Then the new container and listener are
     * stored, the watcher and click bindings are added, and polling is restarted. The container
     * goes into registeredViews last.
     */
    protected void registerView(View containerView,
                                List clickableViews,
                                InteractionListener interactionListener) {

        if (containerView == null || clickableViews == null || clickableViews.isEmpty() ||
                interactionListener == null) {
            return;
        }

        if (adView != null) {
            Log2.warn(TAG, "Native Ad was already registered with a View. Auto unregistering and proceeding.");
            unregisterView();
        }

        // If some adapter still holds this container in the static map, its unregisterView is
        // called so the view ends up bound to one adapter.
        if (registeredViews.containsKey(containerView)) {
            Log2.warn(TAG, "View already registered with a NativeAd. Auto unregistering and proceeding.");
            registeredViews.get(containerView).get().unregisterView();
        }

        adView = containerView;
        clickCallback = interactionListener;

        // The watcher can only be added as a child of a ViewGroup; a plain View gets no
        // window-visibility tracking, so its polling never pauses.
        if (containerView instanceof ViewGroup) {
            windowWatcher = new WindowView(containerView.getContext(), new WindowVisibilityListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    Log2.debug(TAG, "window status : " + visibility);

                    // Once the impression is counted, window changes no longer start or stop
                    // polling.
                    if (impressed) {
                        return;
                    }

                    if (visibility == View.GONE) {
                        // GONE cancels the pending check and marks the window hidden; the flag
                        // check makes repeated GONE events no-ops.
                        if (messageHandler != null && !windowHidden) {
                            messageHandler.removeMessages(MSG_AD_CHECK_IMP);
                            windowHidden = true;
                            Log2.debug(TAG, "window is gone, stop check ad imp");
                        }
                    } else if (visibility == View.VISIBLE){
                        // Only a change from hidden to visible restarts polling, one second later;
                        // removing messages first keeps a single check queued.
                        if (messageHandler != null && windowHidden) {
                            windowHidden = false;
                            messageHandler.removeMessages(MSG_AD_CHECK_IMP);
                            messageHandler.sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 1000);
                            Log2.debug(TAG, "window is visible, resume check ad imp");
                        }
                    }
                }
            });

            ((ViewGroup)containerView).addView(windowWatcher);
        }

        // Each element is cast to View, so a non-View element throws ClassCastException.
        for (Object clickView : clickableViews) {
            bindClick((View)clickView);
        }

        // Clears any poll left from an earlier registration before an immediate check, so at most
        // one check is pending. An ad that already reported its impression polls no more.
        if (!impressed) {
            messageHandler.removeMessages(MSG_AD_CHECK_IMP);
            messageHandler.sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 0);
        }
        
        registeredViews.put(adView, new WeakReference<>(this));
    }

    /**
     * Adds parent, then every descendant depth-first in pre-order; for example, a group holding a
     * TextView and a Button yields [group, TextView, Button].
     */
    protected void collectViews(List<View> views, View parent) {
        if (views == null || parent == null) {
            return;
        }

        views.add(parent);

        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                collectViews(views, child);
            }
        }
    }

    private void bindClick(View clickView) {
        // The flag is saved before setOnClickListener, which makes a view clickable, so
        // releaseViews can put back the original value.
        clickableStates.put(clickView, clickView.isClickable());
        clickView.setOnClickListener(clickListener);
    }

    /**
     * Takes the window watcher, the click listener and the saved clickable flags back off the
     * views that registerView bound, forgets the container and stops impression polling.
     */
    protected void releaseViews() {
        if (windowWatcher != null && windowWatcher.getParent() instanceof ViewGroup) {
            ((ViewGroup) windowWatcher.getParent()).removeView(windowWatcher);
        }
        // setOnClickListener(null) leaves the view clickable, so the saved flag is restored after
        // it.
        for (Map.Entry<View, Boolean> entry : clickableStates.entrySet()) {
            entry.getKey().setOnClickListener(null);
            entry.getKey().setClickable(entry.getValue());
        }
        clickableStates.clear();
        registeredViews.remove(adView);
        adView = null;
        // Polling stops here, but impressed and windowHidden keep their values.
        messageHandler.removeMessages(MSG_AD_CHECK_IMP);
    }

    /**
     * step is the percent of height that must stay on screen vertically, while the full width must
     * fit horizontally. The view must also have a parent and a size, be VISIBLE, have alpha of at
     * least 0.9 on API 11 and up, and the screen must be on and unlocked. For example, height 200
     * with step 1 gives (int)(200 * 99 / 100) = 198, so up to 198 px may hang past the top or
     * bottom edge.
     */
    private boolean isVisibleEnough(int step) {
        if (context == null) {
            return false;
        }

        if (this.adView == null) {
            return false;
        }

        if (adView.getParent() == null) {
            return false;
        }

        if (adView.getVisibility() != View.VISIBLE) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (adView.getAlpha() < 0.9f) {
                return false;
            }
        }

        int width = adView.getWidth();
        int height = adView.getHeight();
        // A view not laid out yet has no size, so it is not seen.
        if (width == 0 || height == 0) {
            return false;
        }
        int[] viewLocationOnScreen = new int[2];
        try {
            adView.getLocationOnScreen(viewLocationOnScreen);
        } catch (NullPointerException e) {
            return false;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenLeftDistance = viewLocationOnScreen[0];
        int screenRightDistance = metrics.widthPixels - screenLeftDistance;
        // The left edge must be on screen and the full width must fit; for example, left 100 on a
        // 1080 px screen leaves 980, so a 1000 px wide view fails.
        if (screenLeftDistance < 0 || screenRightDistance < width) {
            return false;
        }

        int allowValidOffset = (int) (height * (100.0 - step) / 100);
        // A negative y means the view starts above the screen; sticking up more than
        // allowValidOffset fails.
        if (viewLocationOnScreen[1] < 0 && Math.abs(viewLocationOnScreen[1]) > allowValidOffset) {
            return false;
        }

        // The part below the screen, y + height - screen height, may not exceed the same
        // allowance; for example, y 1800 and height 200 on a 1920 px screen gives 80, which
        // passes.
        if (viewLocationOnScreen[1] + height - metrics.heightPixels > allowValidOffset) {
            return false;
        }

        return isScreenUnlocked();
    }

    /**
     * Requires the screen to be on and not behind the keyguard. Any exception from the system
     * services counts as locked, so the check fails instead of throwing.
     */
    private boolean isScreenUnlocked() {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                return false;
            }

            KeyguardManager kgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            //是否锁屏
            if (kgm.inKeyguardRestrictedInputMode()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Passed to registerView: onImpression runs when an impression check passes, and onClick runs
     * for each click on a bound view.
     */
    public interface InteractionListener {
        void onImpression();
        void onClick();
    }

    private interface WindowVisibilityListener {
        void onVisibilityChanged(int visible);
    }

    /**
     * Zero-size child of the container; Android calls onWindowVisibilityChanged on it when its
     * window is shown or hidden, and it passes the new state to the listener.
     */
    private class WindowView extends View {
        private WindowVisibilityListener listener;

        public WindowView(Context context, WindowVisibilityListener listener) {
            super(context);
            this.listener = listener;
            setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            if (listener != null) {
                listener.onVisibilityChanged(visibility);
            }
        }
    }
}
