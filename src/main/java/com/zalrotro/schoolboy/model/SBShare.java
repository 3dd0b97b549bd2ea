/*
 * Immutable share settings read from JSON: a link, lists of texts and images, two info strings and
 * an SBCost revenue. Getters return the stored lists as they are.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SBShare {

    @SerializedName("link")
    private final String link;
    @SerializedName("texts")
    private final List<String> texts;
    @SerializedName("images")
    private final List<String> images;
    @SerializedName("info")
    private final String info;
    @SerializedName("info_reward_friends")
    private final String infoRewardFriends;
    @SerializedName("revenue")
    private final SBCost revenue;

    /**
     * The parameter order puts revenue before infoRewardFriends, unlike the field order, so
     * positional calls must follow this signature and not the field list.
     */
    public SBShare(String link, List<String> texts, List<String> images, String info, SBCost revenue, String infoRewardFriends) {
        this.link = link;
        this.texts = texts;
        this.images = images;
        this.info = info;
        this.revenue = revenue;
        this.infoRewardFriends = infoRewardFriends;
    }

    public List<String> getImages() {
        return images;
    }

    public String getInfo() {
        return info;
    }

    public String getInfoRewardFriends() {
        return infoRewardFriends;
    }

    public String getLink() {
        return link;
    }

    public SBCost getRevenue() {
        return revenue;
    }

    public List<String> getTexts() {
        return texts;
    }
}
