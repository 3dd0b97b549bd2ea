/*
 * Groups five SBValue amounts read from JSON: money, xp, health, mood and a study value.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

public class SBParams {

    /**
     * Each field starts as a new SBValue.empty(), so with the default constructor a key missing
     * from the JSON leaves a zero value instead of null.
     */
    @SerializedName("money")
    private SBValue money = SBValue.empty();

    @SerializedName("xp")
    private SBValue xp = SBValue.empty();

    @SerializedName("health")
    private SBValue health = SBValue.empty();

    /**
     * The JSON key is "duty" while the field and getter use the name study.
     */
    @SerializedName("duty")
    private SBValue study = SBValue.empty();

    @SerializedName("mood")
    private SBValue mood = SBValue.empty();

    public SBValue getHealth() {
        return health;
    }

    public SBValue getMoney() {
        return money;
    }

    public SBValue getMood() {
        return mood;
    }

    public SBValue getStudy() {
        return study;
    }

    public SBValue getXp() {
        return xp;
    }
}
