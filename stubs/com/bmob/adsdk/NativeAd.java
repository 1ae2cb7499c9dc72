/*
 * Every text and image address of this native ad is built from its slot id and position, not from
 * a served ad; registering a view hooks each click view and a once-only shown callback, and
 * unregisterView clears both.
 */
package com.bmob.adsdk;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Stand-in for the BMob ad network SDK (com.bmob.adsdk), which no registry here serves. A plain
 * replacement that lets the ad adapters run: see AdManager for its rules.
 */
public class NativeAd {
    private final AdSlot slot;
    private final int position;
    private View adView;
    private List<View> clickViews = new ArrayList<>();
    private View.OnAttachStateChangeListener shownWatcher;

    public interface AdInteractionListener {
        void onAdClicked(View view, NativeAd ad);

        void onAdShown(NativeAd ad);
    }

    NativeAd(AdSlot slot, int position) {
        this.slot = slot;
        this.position = position;
    }

    public String getTitle() {
        return "BMob ad " + slot.slotId + " #" + (position + 1);
    }

    public String getDescription() {
        return slot.size + " native ad of slot " + slot.slotId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getIconUrl() {
        return "bmob://" + slot.slotId + "/" + position + "/icon";
    }

    public List<AdImage> getImageList() {
        return Collections.singletonList(new AdImage("bmob://" + slot.slotId + "/" + position + "/image"));
    }

    public void registerViewForInteraction(View view, AdInteractionListener listener) {
        registerViewForInteraction(view, Collections.singletonList(view), listener);
    }

    /**
     * A click on any of clickViews is the ad's click; the ad is shown once view is on a window.
     */
    public void registerViewForInteraction(View view, List clickViews,
                                           final AdInteractionListener listener) {
        unregisterView();
        adView = view;
        for (Object clickView : clickViews) {
            View click = (View) clickView;
            click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, NativeAd.this);
                }
            });
            this.clickViews.add(click);
        }
        shownWatcher = AdView.whenShown(view, new Runnable() {
            @Override
            public void run() {
                listener.onAdShown(NativeAd.this);
            }
        });
    }

    public void unregisterView() {
        for (View click : clickViews) {
            click.setOnClickListener(null);
        }
        clickViews.clear();
        if (adView != null) {
            adView.removeOnAttachStateChangeListener(shownWatcher);
            adView = null;
        }
    }
}
