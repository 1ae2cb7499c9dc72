package com.bmob.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/*
 * Stand-in for the BMob ad network SDK (com.bmob.adsdk), which no registry here serves. A plain
 * replacement that lets the ad adapters run: see AdManager for its rules.
 */
class AdView {
    /**
     * The view of a banner or interstitial: the slot's name on a plain coloured block.
     */
    static TextView create(Context context, AdSlot slot) {
        TextView view = new TextView(context);
        view.setText("BMob ad " + slot.slotId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
        view.setMinHeight((int) (slot.size.height * context.getResources().getDisplayMetrics().density));
        return view;
    }

    /**
     * Runs onShown once, when the view is first on a window.
     */
    static View.OnAttachStateChangeListener whenShown(View view, final Runnable onShown) {
        View.OnAttachStateChangeListener watcher = new View.OnAttachStateChangeListener() {
            private boolean shown;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown) {
                    shown = true;
                    onShown.run();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        view.addOnAttachStateChangeListener(watcher);
        if (view.isAttachedToWindow()) {
            watcher.onViewAttachedToWindow(view);
        }
        return watcher;
    }
}
