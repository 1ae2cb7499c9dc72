package com.ralredex.ads.we;

/**
 * The listener that the adapters give to in-house ads.
 */
public interface WeAdListener extends AdListener {
}
