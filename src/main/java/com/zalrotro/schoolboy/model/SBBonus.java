/*
 * Gson model for a bonus payload whose single bonus key wraps an inner object holding a title, a
 * delay, an image, info and a long value. All fields are final and are set only through the
 * constructors or by JSON parsing.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

public class SBBonus {

    @SerializedName("bonus")
    private final SBBonusInner bonus;

    public SBBonus(SBBonusInner bonus) {
        this.bonus = bonus;
    }

    public SBBonusInner getBonus() {
        return bonus;
    }

    /**
     * Each field maps one-to-one to the JSON key of the same name, and the getters return the
     * fields unchanged.
     */
    public static class SBBonusInner {

        @SerializedName("title")
        private final String title;
        @SerializedName("delay")
        private final int delay;
        @SerializedName("image")
        private final String image;
        @SerializedName("info")
        private final String info;
        @SerializedName("value")
        private final long value;

        public SBBonusInner(String title, int delay, String image, String info, long value) {
            this.title = title;
            this.delay = delay;
            this.image = image;
            this.info = info;
            this.value = value;
        }

        public int getDelay() {
            return delay;
        }

        public String getImage() {
            return image;
        }

        public String getInfo() {
            return info;
        }

        public String getTitle() {
            return title;
        }

        public long getValue() {
            return value;
        }
    }
}
