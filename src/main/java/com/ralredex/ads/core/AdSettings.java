package com.ralredex.ads.core;

/**
 * Settings of an ad network's SDK; BMobInitAdapter holds none yet and only clears its field.
 */
public class AdSettings {
}
