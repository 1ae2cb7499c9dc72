/*
 * Holds, as a plain mutable bean, how a native ad should be laid out: a ready root view, a layout
 * resource id or a card style, plus the resource ids of the views that receive each asset. Every
 * getter returns exactly what its setter stored, with no checks. An int that was never set reads
 * 0, and the view reads null. Nothing here decides which of the three root choices wins when more
 * than one is set.
 */
package com.ralveren.adsdk.framework;

import android.view.View;

/**
 * How a native ad is laid out: a ready root view, a layout resource or a card style (1 small,
 * 2 medium, 3 large), and the ids of the asset views inside it.
 */
public class Params {
    /**
     * Layout resource id to inflate as the ad root; 0 while unset.
     */
    private int nativeRootLayout;
    private View nativeRootView;
    /**
     * Stored as given: nothing here rejects a style other than 1, 2 or 3.
     */
    private int nativeCardStyle;
    /**
     * Each field from here on holds a view id inside the root, not a view; 0 means no id was set.
     */
    private int adTitle;
    private int adSubTitle;
    private int adSocial;
    private int adDetail;
    private int adIcon;
    private int adAction;
    private int adCover;
    private int adChoices;
    private int adMediaView;

    public int getNativeRootLayout() {
        return nativeRootLayout;
    }

    public void setNativeRootLayout(int nativeRootLayout) {
        this.nativeRootLayout = nativeRootLayout;
    }

    public View getNativeRootView() {
        return nativeRootView;
    }

    public void setNativeRootView(View nativeRootView) {
        this.nativeRootView = nativeRootView;
    }

    public int getNativeCardStyle() {
        return nativeCardStyle;
    }

    public void setNativeCardStyle(int nativeCardStyle) {
        this.nativeCardStyle = nativeCardStyle;
    }

    public int getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(int adTitle) {
        this.adTitle = adTitle;
    }

    public int getAdSubTitle() {
        return adSubTitle;
    }

    public void setAdSubTitle(int adSubTitle) {
        this.adSubTitle = adSubTitle;
    }

    public int getAdSocial() {
        return adSocial;
    }

    public void setAdSocial(int adSocial) {
        this.adSocial = adSocial;
    }

    public int getAdDetail() {
        return adDetail;
    }

    public void setAdDetail(int adDetail) {
        this.adDetail = adDetail;
    }

    public int getAdIcon() {
        return adIcon;
    }

    public void setAdIcon(int adIcon) {
        this.adIcon = adIcon;
    }

    public int getAdAction() {
        return adAction;
    }

    public void setAdAction(int adAction) {
        this.adAction = adAction;
    }

    public int getAdCover() {
        return adCover;
    }

    public void setAdCover(int adCover) {
        this.adCover = adCover;
    }

    public int getAdChoices() {
        return adChoices;
    }

    public void setAdChoices(int adChoices) {
        this.adChoices = adChoices;
    }

    public int getAdMediaView() {
        return adMediaView;
    }

    public void setAdMediaView(int adMediaView) {
        this.adMediaView = adMediaView;
    }
}
