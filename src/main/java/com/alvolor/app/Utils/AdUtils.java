/*
 * Loads and shows ads through the AdSdk library: banners placed into a caller's ViewGroup once
 * they finish loading, and one interstitial unit named "interstitial" that can be preloaded and
 * later shown. Each banner load builds the same per-network size settings and picks an ad unit
 * name. It shows the view only from the SDK's onLoaded callback, so nothing is added to the parent
 * if loading fails.
 */
package com.alvolor.app.Utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralveren.adsdk.AdParams;
import com.ralveren.adsdk.AdSdk;
import com.ralveren.adsdk.listener.SimpleAdSdkListener;

public class AdUtils {

    /**
     * Values for the type argument of loadBannerAd; each picks its own ad unit, and any other
     * value loads nothing.
     */
    public static final int SOUNDS_INDEX = 0;
    public static final int HABIT_INDEX = 1;
    public static final int SETTING_INDEX = 2;

    public static void loadBannerAd(final Context context, final ViewGroup parent, int type){
        AdParams.Builder builder = new AdParams.Builder();
        // Banner size settings keyed by network name, built the same way in both banner methods.
        builder.setBannerSize("adx", 1006);
        builder.setBannerSize("dfp", 1006);
        builder.setBannerSize("fb", 1000);
        AdParams adParams = builder.build();

        if (type == SOUNDS_INDEX){
            AdSdk.get(context).loadAdView("b_sound", adParams, new SimpleAdSdkListener() {
                @Override
                public void onLoaded(String unitId, String network, String ritId) {
                    AdSdk.get(context).showAdView(unitId, parent);
                }
            });
        }
        else if (type == HABIT_INDEX){
            AdSdk.get(context).loadAdView("b_habit", adParams, new SimpleAdSdkListener() {
                @Override
                public void onLoaded(String unitId, String network, String ritId) {
                    // Only this branch makes the parent visible, so the habit banner's container
                    // can stay hidden until an ad has loaded; the other branches show into the
                    // parent as it already is.
                    parent.setVisibility(View.VISIBLE);
                    AdSdk.get(context).showAdView(unitId, parent);
                }
            });
        }
        else if (type == SETTING_INDEX){
            AdSdk.get(context).loadAdView("b_setting", adParams, new SimpleAdSdkListener() {
                @Override
                public void onLoaded(String unitId, String network, String ritId) {
                    AdSdk.get(context).showAdView(unitId, parent);
                }
            });
        }

    }

    public static void loadBannerAd(final Context context, final ViewGroup parent){
        AdParams.Builder builder = new AdParams.Builder();
        builder.setBannerSize("adx", 1006);
        builder.setBannerSize("dfp", 1006);
        builder.setBannerSize("fb", 1000);
        AdParams adParams = builder.build();
        AdSdk.get(context).loadAdView("banner", adParams, new SimpleAdSdkListener() {
            @Override
            public void onLoaded(String unitId, String network, String ritId) {
                AdSdk.get(context).showAdView(unitId, parent);
            }
        });
    }

    public static void loadAd(Context context){
        // Preloads only when nothing is cached, so repeated calls do not start a second load.
        if(!AdSdk.get(context).isInterstitialLoaded("interstitial")) {
            AdSdk.get(context).loadInterstitial("interstitial");
        }
    }

    public static void showAd(final Context context){
        if(AdSdk.get(context).isInterstitialLoaded("interstitial")) {
            AdSdk.get(context).showInterstitial("interstitial");
        } else {
            // With nothing cached, the interstitial is loaded now and shown as soon as it arrives,
            // so it can appear some time after this call returns.
            AdSdk.get(context).loadInterstitial("interstitial", new SimpleAdSdkListener() {
                @Override
                public void onLoaded(String unitId, String network, String ritId) {
                    AdSdk.get(context).showInterstitial("interstitial");
                }
            });
        }
    }
}
