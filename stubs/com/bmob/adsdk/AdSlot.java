package com.bmob.adsdk;

/*
 * Stand-in for the BMob ad network SDK (com.bmob.adsdk), which no registry here serves. A plain
 * replacement that lets the ad adapters run: see AdManager for its rules.
 */
public class AdSlot {
    final String slotId;
    final AdSize size;
    final int adCount;

    private AdSlot(Builder builder) {
        slotId = builder.slotId;
        size = builder.size;
        adCount = builder.adCount;
    }

    public static class Builder {
        private String slotId;
        private AdSize size;
        private int adCount = 1;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setSize(AdSize size) {
            this.size = size;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
