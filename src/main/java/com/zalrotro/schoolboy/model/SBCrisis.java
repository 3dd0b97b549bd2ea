package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

/**
 * Crisis settings read from the config's "crisis" key; JSON keys are snake_case.
 */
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
     * Parameter order is chance, business decrease, steps, idle steps, access level, actions
     * decrease.
     */
    public SBCrisis(float chance, float businessDecrease, int stepsDetail, int idleStepsDetail, int accessLevelDetail,
                    float actionsDecreaseDetail) {
        this.chance = chance;
        this.businessDecrease = businessDecrease;
        this.steps = stepsDetail;
        this.idleSteps = idleStepsDetail;
        this.accessLevel = accessLevelDetail;
        this.actionsDecrease = actionsDecreaseDetail;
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
