/*
 * Binds a unified native ad from Google Mobile Ads into a view tree for the container it is given.
 * The public entry point saves the Params in a field and takes its layout from, in order, a
 * supplied root view, an inflated layout resource id, or a bundled small, medium or large card.
 * Both private bind helpers call showUnifiedAdView and then swap the filled root into the
 * container. showUnifiedAdView nests the layout inside a UnifiedNativeAdView, registers the
 * headline, body, action, icon, image and media views, and finally attaches the ad.
 */
package com.ralveren.adsdk.adloader.adx;

import android.content.Context;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralveren.adsdk.R;
import com.ralveren.adsdk.config.PidConfig;
import com.ralveren.adsdk.framework.Params;
import com.ralveren.adsdk.log.Log;

/**
 * 绑定广告容器和广告对象
 */
public class AdxBindNativeView {
    /**
     * Shared between calls. bindNative sets it and the private methods read view ids from it, so
     * those methods depend on bindNative having run first.
     */
    private Params mParams;

    /**
     * Only null params and a null container are handled quietly. A non-FrameLayout root makes a
     * helper throw out of this method.
     */
    public void bindNative(Params params, ViewGroup adContainer, UnifiedNativeAd unifiedNativeAd, PidConfig pidConfig) {
        mParams = params;

        if (mParams == null) {
            Log.e("adlib", "bindNative mParams == null###");
            return;
        }

        if (adContainer == null) {
            Log.e("adlib", "bindNative adContainer == null###");
            return;
        }

        // A layout id counts only when it is greater than 0, and so does a card style. With both
        // at 0 and no root view, the error log below is the only result.
        int rootLayout = mParams.getNativeRootLayout();
        View rootView = mParams.getNativeRootView();
        int cardStyle = mParams.getNativeCardStyle();

        if (rootView != null) {
            bindNativeViewWithRootView(adContainer, rootView, unifiedNativeAd, pidConfig);
        } else if (rootLayout > 0) {
            if (adContainer != null && adContainer.getContext() != null) {
                LayoutInflater layoutInflater = LayoutInflater.from(adContainer.getContext());
                // The inflated view has no parent yet, so it can be added to the container later.
                View view = layoutInflater.inflate(rootLayout, null);
                bindNativeViewWithRootView(adContainer, view, unifiedNativeAd, pidConfig);
            }
        } else if (cardStyle > 0) {
            bindNativeWithCard(adContainer, cardStyle, unifiedNativeAd, pidConfig);
        } else {
            Log.e("adlib", "Can not find adx native layout###");
        }
    }

    /**
     * Uses the caller's layout together with whatever view ids the caller already put in Params.
     */
    private void bindNativeViewWithRootView(ViewGroup adContainer, View rootView, UnifiedNativeAd unifiedNativeAd, PidConfig pidConfig) {
        if (adContainer == null) {
            throw new AndroidRuntimeException("adContainer is null");
        } else if (rootView == null) {
            throw new AndroidRuntimeException("rootView is null");
        } else if (!(rootView instanceof FrameLayout)) {
            throw new AndroidRuntimeException("Root View must be a FrameLayout");
        }

        // Errors while filling are logged, not rethrown. The root is still placed in the container
        // even if the ad was not attached.
        try {
            showUnifiedAdView(rootView, unifiedNativeAd, pidConfig);
        } catch (Exception e) {
            Log.e("adlib", "error : " + e, e);
        }

        try {
            // Removing the old children first keeps one ad in the container. The new root gets
            // full width and wrapped height.
            adContainer.removeAllViews();
            adContainer.addView(rootView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("adlib", "error : " + e, e);
        }
    }

    private void bindNativeWithCard(ViewGroup adContainer, int cardStyle, UnifiedNativeAd unifiedNativeAd, PidConfig pidConfig) {
        if (adContainer == null) {
            throw new AndroidRuntimeException("adContainer is null");
        }
        // Card style 2 selects medium and 3 selects large. Style 1 and any other positive value,
        // for example 4, stay on the small card.
        int layoutId = R.layout.native_card_small;
        if (cardStyle == 1) {
            layoutId = R.layout.native_card_small;
        } else if (cardStyle == 2) {
            layoutId = R.layout.native_card_medium;
        } else if (cardStyle == 3) {
            layoutId = R.layout.native_card_large;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(adContainer.getContext());
        View rootView = layoutInflater.inflate(layoutId, null);

        if (rootView == null) {
            throw new AndroidRuntimeException("rootView is null");
        } else if (!(rootView instanceof FrameLayout)) {
            throw new AndroidRuntimeException("Root View must be a FrameLayout");
        }

        // Writes the card layouts' fixed ids into the caller's Params, replacing any ids set there
        // earlier.
        mParams.setAdTitle(R.id.native_title);
        mParams.setAdSubTitle(R.id.native_sub_title);
        mParams.setAdSocial(R.id.native_social);
        mParams.setAdDetail(R.id.native_detail);
        mParams.setAdIcon(R.id.native_icon);
        mParams.setAdAction(R.id.native_action_btn);
        mParams.setAdCover(R.id.native_image_cover);
        mParams.setAdChoices(R.id.native_ad_choices_container);
        mParams.setAdMediaView(R.id.native_media_cover);

        // As in the root-view path, a fill error is only logged before the card is attached.
        try {
            showUnifiedAdView(rootView, unifiedNativeAd, pidConfig);
        } catch (Exception e) {
            Log.e("adlib", "error : " + e, e);
        }

        try {
            adContainer.removeAllViews();
            adContainer.addView(rootView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("adlib", "error : " + e, e);
        }
    }

    /**
     * Expects a FrameLayout whose first child holds the whole ad layout.
     */
    private void showUnifiedAdView(View rootView, UnifiedNativeAd unifiedNativeAd, PidConfig pidConfig) throws Exception {
        UnifiedNativeAdView adView = new UnifiedNativeAdView(rootView.getContext());
        FrameLayout rootLayout = (FrameLayout) rootView;
        // Reparents that child into the UnifiedNativeAdView, which then takes its place in the
        // root, so every asset view ends up inside the SDK view.
        View containView = rootLayout.getChildAt(0);
        rootLayout.removeView(containView);
        adView.addView(containView);
        rootLayout.addView(adView);

        // Found from the root rather than from adView; both search the same subtree after the
        // reparenting above.
        adView.setHeadlineView(rootView.findViewById(mParams.getAdTitle()));
        adView.setImageView(adView.findViewById(mParams.getAdCover()));
        // If the layout has no detail view, the subtitle view serves as the body.
        View adBodyView = adView.findViewById(mParams.getAdDetail());
        if (adBodyView == null) {
            adBodyView = adView.findViewById(mParams.getAdSubTitle());
        }
        adView.setBodyView(adBodyView);
        adView.setCallToActionView(adView.findViewById(mParams.getAdAction()));
        adView.setIconView(adView.findViewById(mParams.getAdIcon()));

        // Set the text view
        if (!TextUtils.isEmpty(unifiedNativeAd.getHeadline())) {
            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
            adView.getHeadlineView().setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(unifiedNativeAd.getBody())) {
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }
        // The action view is cast to Button only when the ad supplies action text. An empty value
        // leaves the view untouched.
        if (!TextUtils.isEmpty(unifiedNativeAd.getCallToAction())) {
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
            adView.getCallToActionView().setVisibility(View.VISIBLE);
        }

        // The icon drawable is applied only when the ad has an icon and the icon view is an
        // ImageView.
        NativeAd.Image icon = unifiedNativeAd.getIcon();
        if (icon != null) {
            View iconView = adView.getIconView();
            if (iconView instanceof ImageView) {
                ((ImageView) iconView).setImageDrawable(icon.getDrawable());
                iconView.setVisibility(View.VISIBLE);
            }
        }

        // A missing media container or a failed MediaView only skips adding the media view; the
        // rest still runs.
        ViewGroup mediaContainer = rootView.findViewById(mParams.getAdMediaView());
        MediaView mediaView = createMediaView(rootView.getContext());
        if (mediaContainer != null && mediaView != null) {
            mediaContainer.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Hides the cover image view, so any picture is shown through the MediaView.
        ImageView imageView = (ImageView) adView.getImageView();
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        if (mediaContainer != null) {
            mediaContainer.setVisibility(View.VISIBLE);
        }
        // Registered only when it was created, so no null media view is registered.
        if (mediaView != null) {
            adView.setMediaView(mediaView);
        }

        // Kept in its own try so that a rating error cannot stop setNativeAd from running.
        try {
            if (adView.getStarRatingView() != null) {
                if (unifiedNativeAd.getStarRating() == null) {
                    // With no rating the view is made INVISIBLE and keeps its space in the layout.
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(unifiedNativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e("adlib", "error : " + e, e);
        }

        // Runs after all asset views have been registered, so the SDK attaches the ad to the
        // complete view set.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Logs and returns null on failure; the caller treats null as having no media view.
     */
    private MediaView createMediaView(Context context) {
        try {
            return new MediaView(context);
        } catch (Exception e) {
            Log.e("adlib", "error : " + e);
        }
        return null;
    }
}
