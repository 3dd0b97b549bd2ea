/*
 * Immutable leaderboard row read from JSON by its SerializedName keys, plus one transient flag
 * that the app sets after parsing.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

public class SBRatingUser {

    @SerializedName("device_id")
    private final String deviceId;
    @SerializedName("score")
    private final String score;
    @SerializedName("username")
    private final String username;
    @SerializedName("avatar")
    private final String avatar;
    @SerializedName("level")
    private final String level;
    /**
     * place is an int, while score and level arrive as strings, so callers must parse those if
     * they need numbers.
     */
    @SerializedName("place")
    private final int place;
    @SerializedName("flag")
    private final String flag;

    /**
     * transient keeps Gson from reading or writing this flag. It starts false, changes only
     * through setIsVkFriend, and this class has no getter for it.
     */
    private transient boolean isVkFriend;

    public SBRatingUser(String deviceId, String score, String username, String avatar, String level, int place, String flag) {
        this.deviceId = deviceId;
        this.score = score;
        this.username = username;
        this.avatar = avatar;
        this.level = level;
        this.place = place;
        this.flag = flag;
    }


    public String getAvatar() {
        return avatar;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFlag() {
        return flag;
    }

    public String getLevel() {
        return level;
    }

    public int getPlace() {
        return place;
    }

    public String getScore() {
        return score;
    }

    public String getUsername() {
        return username;
    }

    public void setIsVkFriend(boolean isVkFriend) {
        this.isVkFriend = isVkFriend;
    }
}
