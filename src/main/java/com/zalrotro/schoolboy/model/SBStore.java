/*
 * Store contents read from JSON: three SBStoreItem lists, a list of SBStoreOffer and the
 * DisableAds entry. Every list except features is final, and DisableAds carries a price string
 * that the app fills after parsing.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SBStore {

    @SerializedName("premium_packs")
    private final List<SBStoreItem> premiumPacks;
    @SerializedName("regular_packs")
    private final List<SBStoreItem> regularPacks;
    /**
     * features is the one list that is not final, so setFeatures can replace it after loading
     * while the other lists stay as parsed.
     */
    @SerializedName("features")
    private List<SBStoreItem> features;
    @SerializedName("offers")
    private final List<SBStoreOffer> offers;
    @SerializedName("disable_ads")
    private DisableAds disableAds;

    public SBStore(List<SBStoreItem> premiumPacks, List<SBStoreItem> regularPacks, List<SBStoreItem> features,
                   List<SBStoreOffer> offers, DisableAds disableAds) {
        this.premiumPacks = premiumPacks;
        this.regularPacks = regularPacks;
        this.features = features;
        this.offers = offers;
        this.disableAds = disableAds;
    }

    public DisableAds getDisableAds() {
        return disableAds;
    }

    public List<SBStoreItem> getFeatures() {
        return features;
    }

    public List<SBStoreOffer> getOffers() {
        return offers;
    }

    public List<SBStoreItem> getPremiumPacks() {
        return premiumPacks;
    }

    public List<SBStoreItem> getRegularPacks() {
        return regularPacks;
    }

    /**
     * Entry for turning off ads: the "android" string comes from JSON, and gpPrice is attached
     * later by the app.
     */
    public static class DisableAds {

        @SerializedName("android")
        private final String android;

        /**
         * transient, so Gson never reads or writes it; it stays null until setGpPrice is called.
         */
        private transient String gpPrice;

        public DisableAds(String android) {
            this.android = android;
        }

        public String getAndroid() {
            return android;
        }

        public String getGpPrice() {
            return gpPrice;
        }

        public void setGpPrice(String gpPrice) {
            this.gpPrice = gpPrice;
        }
    }

    public void setFeatures(List<SBStoreItem> features) {
        this.features = features;
    }
}
