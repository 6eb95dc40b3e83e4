/*
 * Holds an ad slot's name, placement id, ad type and maximum count. The values are filled either
 * through the setters or by the nested Builder, whose build() copies what it has collected into a
 * new instance.
 */
package com.bridetra.alone.ssp.ads;

public class AdSlotConfig {

    private String name;
    private String placementId;
    private String adType;
    private int maxCount;

    public String getName() {
        return name;
    }

    /**
     * Stores the value as given; only the Builder applies the cap of 5.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public static class Builder {
        private String name;
        private String placementId;
        private String adType;
        private int maxCount;

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder withAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public Builder withMaxCount(int maxCount) {
            // Values above 5 become 5, so 8 gives 5, while zero and negative values pass through
            // unchanged.
            this.maxCount = maxCount  > 5 ? 5:maxCount;
            return this;
        }

        /**
         * Each call returns a separate instance, so one Builder can produce several configs that
         * share the values set so far.
         */
        public AdSlotConfig build() {
            AdSlotConfig slotConfig = new AdSlotConfig();
            slotConfig.name = name;
            slotConfig.placementId = placementId;
            slotConfig.adType = adType;
            slotConfig.maxCount = maxCount;
            return slotConfig;
        }
    }
}
