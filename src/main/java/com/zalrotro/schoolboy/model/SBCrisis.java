/*
 * Immutable Gson model of crisis settings: a float chance, business and actions decrease factors
 * as floats, step and idle step counts, and an access level, each read from its snake_case JSON
 * key.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

public class SBCrisis {

    @SerializedName("chance")
    private final float chance;
    @SerializedName("business_decrease")
    private final float businessDecrease;
    @SerializedName("steps")
    private final int steps;
    @SerializedName("idle_steps")
    private final int idleSteps;
    @SerializedName("access_level")
    private final int accessLevel;
    @SerializedName("actions_decrease")
    private final float actionsDecrease;

    /**
     * Arguments are stored without range checks, so values arrive exactly as given.
     */
    public SBCrisis(float chance, float businessDecrease, int steps, int idleSteps, int accessLevel,
                    float actionsDecrease) {
        this.chance = chance;
        this.businessDecrease = businessDecrease;
        this.steps = steps;
        this.idleSteps = idleSteps;
        this.accessLevel = accessLevel;
        this.actionsDecrease = actionsDecrease;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public float getActionsDecrease() {
        return actionsDecrease;
    }

    public float getBusinessDecrease() {
        return businessDecrease;
    }

    public float getChance() {
        return chance;
    }

    public int getIdleSteps() {
        return idleSteps;
    }

    public int getSteps() {
        return steps;
    }
}
