package com.ralveren.adsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Options of a banner load: the banner size code to ask of each network.
 */
public class AdParams {
    private final Map<String, Integer> bannerSizes;

    private AdParams(Builder builder) {
        // Copied, so changing the builder after build does not change these params.
        bannerSizes = new HashMap<>(builder.bannerSizes);
    }

    public static class Builder {
        private final Map<String, Integer> bannerSizes = new HashMap<>();

        /**
         * A second size for the same network replaces the first.
         */
        public Builder setBannerSize(String network, int size) {
            bannerSizes.put(network, size);
            return this;
        }

        public AdParams build() {
            return new AdParams(this);
        }
    }
}
