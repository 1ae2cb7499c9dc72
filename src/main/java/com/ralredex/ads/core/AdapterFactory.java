package com.ralredex.ads.core;

import android.content.Context;

import com.ralredex.ads.adapter.NativeAdAdapter;
import com.ralredex.ads.adapter.nativead.BMobNativeAdAdapter;
import com.ralredex.ads.adapter.nativead.RalreDexNativeAdAdapter;

/**
 * Makes the native adapter of an ad source id (AdSource).
 */
public class AdapterFactory {
    private static AdapterFactory instance;

    public static synchronized AdapterFactory getInstance() {
        if (instance == null) {
            instance = new AdapterFactory();
        }
        return instance;
    }

    /**
     * Null for an id that has no native adapter.
     */
    public NativeAdAdapter createAdapter(int adapterId, Context context, RandomPicker picker) {
        // Takes AdSource ids, not Platforms ids; convert with Platforms.toAdapterId first.
        switch (adapterId) {
            case AdSource.WE:
                return new RalreDexNativeAdAdapter(context, picker);
            case AdSource.BMOB:
                return new BMobNativeAdAdapter(context, picker);
            default:
                return null;
        }
    }
}
