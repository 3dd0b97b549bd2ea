/*
 * Holds the two lists of a /rating reply, the player's friends and the top-100 table, which Gson
 * reads from the keys "friends" and "top_100".
 */
package com.zalrotro.schoolboy.api;

import com.zalrotro.schoolboy.model.SBRatingUser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RatingModel {
    @SerializedName("friends")
    private final ArrayList<SBRatingUser> friends;

    @SerializedName("top_100")
    private final ArrayList<SBRatingUser> top100;

    public RatingModel(final ArrayList<SBRatingUser> friends, final ArrayList<SBRatingUser> top100) {
        this.friends = friends;
        this.top100 = top100;
    }

    /**
     * Returns the stored list itself, so changes made by callers show up in this model.
     */
    public ArrayList<SBRatingUser> getFriends() {
        return friends;
    }

    public ArrayList<SBRatingUser> getTop100() {
        return top100;
    }
}
