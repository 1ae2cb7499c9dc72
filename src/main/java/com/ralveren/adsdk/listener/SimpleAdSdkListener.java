package com.ralveren.adsdk.listener;

/**
 * AdSdk's load events; override those you need.
 */
public class SimpleAdSdkListener {
    /**
     * A unit has loaded: its name, its network and the placement id that filled.
     */
    public void onLoaded(String unitId, String network, String ritId) {
    }
}
