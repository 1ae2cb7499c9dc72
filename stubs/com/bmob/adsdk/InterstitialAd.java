package com.bmob.adsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/*
 * Stand-in for the BMob ad network SDK (com.bmob.adsdk), which no registry here serves. A plain
 * replacement that lets the ad adapters run: see AdManager for its rules.
 */
public class InterstitialAd {
    private final Context context;
    private final AdSlot slot;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked(InterstitialAd ad);

        void onAdShown(InterstitialAd ad);

        void onAdClosed(InterstitialAd ad);
    }

    InterstitialAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the ad full screen in a dialog; dismissing the dialog closes the ad.
     */
    public void show() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = AdView.create(context, slot);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(InterstitialAd.this);
                }
            }
        });
        dialog.setContentView(view);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (listener != null) {
                    listener.onAdShown(InterstitialAd.this);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdClosed(InterstitialAd.this);
                }
            }
        });
        dialog.show();
    }
}
