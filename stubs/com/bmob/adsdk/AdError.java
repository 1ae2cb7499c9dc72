package com.bmob.adsdk;

/*
 * Stand-in for the BMob ad network SDK (com.bmob.adsdk), which no registry here serves. A plain
 * replacement that lets the ad adapters run: see AdManager for its rules.
 */
public enum AdError {
    CONNECT_ERROR,
    NO_FILL,
    INTERNAL_ERROR,
    INVALID_REUQUEST,
    LOAD_TOO_FREQUENTLY
}
