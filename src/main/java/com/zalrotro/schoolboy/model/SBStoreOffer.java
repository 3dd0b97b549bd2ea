/*
 * Immutable store offer of six strings. There are no SerializedName annotations, so the JSON keys
 * must equal the field names, and reward is kept as a string, not a number.
 */
package com.zalrotro.schoolboy.model;

public class SBStoreOffer {

    private final String id;
    private final String link;
    private final String icon;
    private final String reward;
    private final String title;
    private final String info;

    public SBStoreOffer(String id, String link, String icon, String reward, String title, String info) {
        this.id = id;
        this.link = link;
        this.icon = icon;
        this.reward = reward;
        this.title = title;
        this.info = info;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getLink() {
        return link;
    }

    public String getReward() {
        return reward;
    }

    public String getTitle() {
        return title;
    }
}
