/*
 * Immutable Gson model with two float values, a and b, and a boolean read from the is_al key.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

public class SBChance {

    @SerializedName("a")
    private final float a;
    @SerializedName("b")
    private final float b;
    @SerializedName("is_al")
    private final boolean isAl;

    public SBChance(float a, float b, boolean isAl) {
        this.a = a;
        this.b = b;
        this.isAl = isAl;
    }

    public float getA() {
        return a;
    }

    public float getB() {
        return b;
    }

    public boolean isAl() {
        return isAl;
    }
}
