/*
 * Gson model for the remote app configuration: dictionary build number, crisis settings,
 * advertising, share data, an action unlock coefficient and battle settings. Advertising settings
 * are nested per platform, and the Banner and RewardedVideoPlatform wrappers forward their getters
 * to the object under the android key. Every field is final, so a parsed config is read-only.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

public class SBConfig {
    /**
     * JSON keys here are snake_case, so each field relies on its SerializedName.
     */
    @SerializedName("dic_build")
    private final int dicBuild;
    @SerializedName("crisis")
    private final SBCrisis crisis;
    @SerializedName("ads")
    private final Ads ads;
    @SerializedName("share_data")
    private final SBShare shareData;

    @SerializedName("unlock_action_coef")
    private final int unlockActionCoef;
    @SerializedName("battle")
    private final Battle battle;

    public SBConfig(Banner banner, Banner interstitials, Ads ads, Battle battle, SBCrisis crisis,
                    int unlockActionCoef, int dicBuild, SBShare shareData) {
        this.ads = ads;
        this.battle = battle;
        this.crisis = crisis;
        this.unlockActionCoef = unlockActionCoef;
        this.dicBuild = dicBuild;
        this.shareData = shareData;
    }

    public Ads getAds() {
        return ads;
    }

    public Battle getBattle() {
        return battle;
    }

    public SBCrisis getCrisis() {
        return crisis;
    }

    public int getDicBuild() {
        return dicBuild;
    }

    public SBShare getShareData() {
        return shareData;
    }

    public int getUnlockActionCoef() {
        return unlockActionCoef;
    }

    /**
     * Holds one string read from the android key.
     */
    public static class Scheme {

        @SerializedName("android")
        private final String android;

        public Scheme(String android) {
            this.android = android;
        }

        public String getAndroid() {
            return android;
        }
    }

    /**
     * Per-platform banner data: a status flag and a float read from ch.
     */
    public static class BannerInner {

        @SerializedName("ch")
        private final float ch;
        @SerializedName("status")
        private final boolean status;

        public BannerInner(boolean status, float ch) {
            this.status = status;
            this.ch = ch;
        }

        public float getCh() {
            return ch;
        }

        public boolean isStatus() {
            return status;
        }
    }

    /**
     * The getters dereference android directly, so the JSON must contain an android entry or they
     * throw NullPointerException.
     */
    public static class RewardedVideoPlatform {

        @SerializedName("android")
        private final RewardedVideo android;

        public RewardedVideoPlatform(RewardedVideo android) {
            this.android = android;
        }

        public long getRewarded() {
            return android.getRewarded();
        }

        public boolean isStatus() {
            return android.isStatus();
        }
    }

    /**
     * Per-platform rewarded video data: a status flag and a long read from rewarded.
     */
    public static class RewardedVideo {

        @SerializedName("rewarded")
        private final long rewarded;
        @SerializedName("status")
        private final boolean status;

        public RewardedVideo(boolean status, long rewarded) {
            this.status = status;
            this.rewarded = rewarded;
        }

        public long getRewarded() {
            return rewarded;
        }

        public boolean isStatus() {
            return status;
        }
    }

    /**
     * Battle settings: an enabled status, a link and a Scheme holding an Android-specific string.
     */
    public static class Battle {
        @SerializedName("status")
        private final boolean status;
        @SerializedName("link")
        private final String link;
        @SerializedName("scheme")
        private final Scheme scheme;

        public Battle(boolean status, String link, final Scheme scheme) {
            this.status = status;
            this.link = link;
            this.scheme = scheme;
        }

        public String getLink() {
            return link;
        }

        public Scheme getScheme() {
            return scheme;
        }

        public boolean isStatus() {
            return status;
        }
    }

    /**
     * Uses the same forwarding as RewardedVideoPlatform: getCh and isStatus read the android
     * BannerInner, which must be present.
     */
    public static class Banner {

        @SerializedName("android")
        private final BannerInner android;

        public Banner(BannerInner android) {
            this.android = android;
        }

        public float getCh() {
            return android.getCh();
        }

        public boolean isStatus() {
            return android.isStatus();
        }
    }

    /**
     * Groups three ad settings: a banner under banner, a second Banner-typed setting under fs, and
     * rewarded video under rewarded_video.
     */
    public static class Ads {

        @SerializedName("banner")
        private final Banner banner;
        @SerializedName("fs")
        private final Banner fs;
        @SerializedName("rewarded_video")
        private final RewardedVideoPlatform rewardedVideo;

        public Ads(Banner banner, Banner fs, RewardedVideoPlatform rewardedVideo) {
            this.banner = banner;
            this.fs = fs;
            this.rewardedVideo = rewardedVideo;
        }

        public Banner getBanner() {
            return banner;
        }

        public Banner getFs() {
            return fs;
        }

        public RewardedVideoPlatform getRewardedVideo() {
            return rewardedVideo;
        }
    }
}
