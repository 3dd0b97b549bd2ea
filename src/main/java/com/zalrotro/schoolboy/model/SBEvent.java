/*
 * Gson model of a game event with a title, name, description, day and step counts, chance, access
 * level, money coefficient, parameters and the names of removed purchases. Only daysToExecute and
 * steps have setters, so only those two can be changed after parsing.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

public class SBEvent {

    // API Class
    private String title;
    private String name;
    private String description;

    private int daysToExecute;
    private int steps;

    private float chance;

    private SBValue accessLevel;
    /**
     * The only field with an explicit key; the others use their field names as JSON keys.
     */
    @SerializedName("money_coef")
    private int moneyCoef;

    private SBParams params;

    private String[] removedPurchases;

    public SBValue getAccessLevel() {
        return accessLevel;
    }

    public float getChance() {
        return chance;
    }

    public int getDaysToExecute() {
        return daysToExecute;
    }

    public String getDescription() {
        return description;
    }

    public int getMoneyCoef() {
        return moneyCoef;
    }

    public String getName() {
        return name;
    }

    public SBParams getParams() {
        return params;
    }

    public String[] getRemovedPurchases() {
        return removedPurchases;
    }

    public int getSteps() {
        return steps;
    }

    public String getTitle() {
        return title;
    }

    public void setDaysToExecute(int daysToExecute) {
        this.daysToExecute = daysToExecute;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}
