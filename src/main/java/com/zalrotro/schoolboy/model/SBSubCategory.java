package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

/**
 * One sub-category of a category in the rules dictionary. Gson uses the no-argument constructor,
 * so actions stays an empty array when the key is missing.
 */
public class SBSubCategory {

    @SerializedName("name")
    private String name;
    @SerializedName("title")
    private String title;
    @SerializedName("premium")
    private boolean premium;
    @SerializedName("actions")
    private SBAction[] actions;

    public SBSubCategory() {
        actions = new SBAction[0];
    }

    public SBAction[] getActions() {
        return actions;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPremium() {
        return premium;
    }
}
