package com.ralredex.ads.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.ralredex.ads.core.RandomPicker;

/**
 * Base of the banner adapters: the ad view goes into the container given at construction.
 */
public abstract class ViewAdapter extends EventAdapter {
    protected ViewGroup container;

    public ViewAdapter(ViewGroup container, RandomPicker adConfig) {
        super(adConfig);
        this.container = container;
    }

    /**
     * Banners appear through attachView when they load, so show has nothing to do.
     */
    @Override
    public void show() {
    }

    /**
     * Puts the ad view in the container in place of what it held; a view that sits in another
     * parent is moved.
     */
    protected void attachView(View adView) {
        // Already in place: nothing is removed or re-added.
        if (adView.getParent() == container) {
            return;
        }
        // A view with a parent cannot be added again, so it leaves its old parent first.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // The container holds only the ad view afterwards.
        container.removeAllViews();
        container.addView(adView);
    }
}
