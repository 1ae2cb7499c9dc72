/*
 * Renders a Google Mobile Ads unified native ad into a layout and puts it in a container.
 * bindNative stores the Params and then picks where the layout comes from: a ready root view, a
 * layout resource inflated with the container's context, or one of the bundled card layouts. Each
 * path calls showUnifiedAdView. That method wraps the layout's first child in a
 * UnifiedNativeAdView, finds the asset views by the ids held in Params, fills them and hands the
 * ad to the SDK. The root then replaces whatever the container held before.
 */
package com.ralveren.adsdk.adloader.admob;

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

public class AdmobBindNativeView {
    /**
     * Holds the Params from the latest bindNative call. showUnifiedAdView reads every asset view
     * id from it, so it must be set before either bind helper runs.
     */
    private Params mParams;

    /**
     * A null params or container only logs and returns. A root view that is not a FrameLayout
     * makes the helpers throw AndroidRuntimeException, which is not caught here.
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

        int rootLayout = mParams.getNativeRootLayout();
        View rootView = mParams.getNativeRootView();
        int cardStyle = mParams.getNativeCardStyle();

        // A given root view wins over a layout id, which wins over a card style. For example, a
        // layout id of 0 with card style 2 uses the medium card.
        if (rootView != null) {
            bindNativeViewWithRootView(adContainer, rootView, unifiedNativeAd, pidConfig);
        } else if (rootLayout > 0) {
            // If the container has no context, this branch does nothing and logs nothing.
            if (adContainer != null && adContainer.getContext() != null) {
                LayoutInflater layoutInflater = LayoutInflater.from(adContainer.getContext());
                // Inflated without a parent so that it can be added to the container below with
                // its own layout params.
                View view = layoutInflater.inflate(rootLayout, null);
                bindNativeViewWithRootView(adContainer, view, unifiedNativeAd, pidConfig);
            }
        } else if(cardStyle > 0) {
            bindNativeWithCard(adContainer, cardStyle, unifiedNativeAd, pidConfig);
        } else {
            Log.e("adlib", "Can not find admob native layout###");
        }
    }

    private void bindNativeViewWithRootView(ViewGroup adContainer, View rootView, UnifiedNativeAd unifiedNativeAd, PidConfig pidConfig) {
        if (adContainer == null) {
            throw new AndroidRuntimeException("adContainer is null");
        } else if (rootView == null) {
            throw new AndroidRuntimeException("rootView is null");
        } else if (!(rootView instanceof FrameLayout)) {
            throw new AndroidRuntimeException("Root View must be a FrameLayout");
        }

        // A failure while filling the ad is only logged, and the root view is still attached
        // below, possibly only partly filled.
        try {
            showUnifiedAdView(rootView, unifiedNativeAd, pidConfig);
        } catch (Exception e) {
            Log.e("adlib", "error : " + e, e);
        }

        try {
            // Clearing first means repeated binds into one container show only the newest ad.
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
        // Small is the default, so card style 1 and any positive value outside 1 to 3, such as 5,
        // both give the small card.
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

        // Overwrites the ids in the caller's Params with those of the bundled card layouts, so
        // later calls that reuse the same Params look up these ids as well.
        mParams.setAdTitle(R.id.native_title);
        mParams.setAdSubTitle(R.id.native_sub_title);
        mParams.setAdSocial(R.id.native_social);
        mParams.setAdDetail(R.id.native_detail);
        mParams.setAdIcon(R.id.native_icon);
        mParams.setAdAction(R.id.native_action_btn);
        mParams.setAdCover(R.id.native_image_cover);
        mParams.setAdChoices(R.id.native_ad_choices_container);
        mParams.setAdMediaView(R.id.native_media_cover);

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

    private void showUnifiedAdView(View rootView, UnifiedNativeAd unifiedNativeAd, PidConfig pidConfig) throws Exception {
        UnifiedNativeAdView adView = new UnifiedNativeAdView(rootView.getContext());
        FrameLayout rootLayout = (FrameLayout) rootView;
        // Moves the first child into the UnifiedNativeAdView and puts that view back into the
        // root. The result is root, then ad view, then the original content, so the SDK view
        // encloses every asset view.
        View containView = rootLayout.getChildAt(0);
        rootLayout.removeView(containView);
        adView.addView(containView);
        rootLayout.addView(adView);

        // The headline is found from the root and the rest from adView; both reach the same
        // subtree now that adView sits inside the root.
        adView.setHeadlineView(rootView.findViewById(mParams.getAdTitle()));
        adView.setImageView(adView.findViewById(mParams.getAdCover()));
        // The body prefers the detail view and falls back to the subtitle view when no detail view
        // is found.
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
            // Visibility is forced on only when the ad has text. An empty headline leaves the view
            // at the visibility its layout gave it.
            adView.getHeadlineView().setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(unifiedNativeAd.getBody())) {
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }
        // This branch casts the call-to-action view to Button. If that cast or a null view throws,
        // the rest of this method is skipped, including setNativeAd, and the caller only logs the
        // error.
        if (!TextUtils.isEmpty(unifiedNativeAd.getCallToAction())) {
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
            adView.getCallToActionView().setVisibility(View.VISIBLE);
        }

        NativeAd.Image icon = unifiedNativeAd.getIcon();
        if (icon != null) {
            View iconView = adView.getIconView();
            // The icon is set only when the ad has one and the found view is an ImageView;
            // otherwise the icon view is left as it is.
            if (iconView instanceof ImageView) {
                ((ImageView) iconView).setImageDrawable(icon.getDrawable());
                iconView.setVisibility(View.VISIBLE);
            }
        }

        ViewGroup mediaContainer = rootView.findViewById(mParams.getAdMediaView());
        MediaView mediaView = createMediaView(rootView.getContext());
        if (mediaContainer != null && mediaView != null) {
            // The new MediaView fills the container that has the media id.
            mediaContainer.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ImageView imageView = (ImageView) adView.getImageView();
        if (imageView != null) {
            // The static cover image is always hidden, so images reach the screen only through the
            // MediaView.
            imageView.setVisibility(View.GONE);
        }
        if (mediaContainer != null) {
            mediaContainer.setVisibility(View.VISIBLE);
        }
        if (mediaView != null) {
            adView.setMediaView(mediaView);
        }

        // The rating has its own guard, so a problem here is logged and setNativeAd below still
        // runs.
        try {
            if (adView.getStarRatingView() != null) {
                if (unifiedNativeAd.getStarRating() == null) {
                    // INVISIBLE, unlike GONE, keeps the rating's space in the layout when the ad
                    // has no rating.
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

        // Called last, after every asset view is registered on adView, so the SDK binds the ad to
        // the full set.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Returns null instead of throwing when a MediaView cannot be built. The caller then neither
     * adds nor registers a media view.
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
