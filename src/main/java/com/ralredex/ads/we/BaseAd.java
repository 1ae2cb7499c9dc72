/*
 * Holds the state every ad format shares: context, unit ID, listener, load flags and an AdPrefs
 * store built from the context. setUnitId() also derives the unique ID.
 */
package com.ralredex.ads.we;

import android.content.Context;

public abstract class BaseAd {
    private final long createdAt = System.currentTimeMillis();
    protected String uniqueId;
    protected Context context;
    protected String unitId;
    protected boolean loaded = false;
    protected boolean loading = false;
    protected AdPrefs store;
    protected AdListener listener;

    public BaseAd(Context context) {
        this.context = context;
        store = new AdPrefs(this.context);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setListener(AdListener listener) {
        // A null listener is ignored, so once a listener is set it cannot be cleared.
        if (null != listener) {
            this.listener = listener;
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
        // The creation time is fixed per instance: unit "u1" on an instance created at millisecond
        // 1000 always gives "u1@1000".
        this.uniqueId = this.unitId + "@" + createdAt;
    }
}
