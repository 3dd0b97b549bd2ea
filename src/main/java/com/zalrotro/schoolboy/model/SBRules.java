/*
 * Root of the rules dictionary that ConfigTask downloads and compares by info build number. Every
 * field has no initializer, so any key absent from the JSON leaves its field null.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class SBRules {

    private SBCategory[] categories;
    private SBEvent[] events;

    /**
     * The JSON key events_coef maps to eventsCoef. All the getters return the arrays themselves,
     * so a caller that changes one changes the shared rules.
     */
    @SerializedName("events_coef")
    private int[] eventsCoef;
    private SBHint[] hints;
    private SBInfo info;
    private SBLevel[] levels;

    public SBCategory[] getCategories() {
        return categories;
    }

    public SBEvent[] getEvents() {
        return events;
    }

    public int[] getEventsCoef() {
        return eventsCoef;
    }

    public SBHint[] getHints() {
        return hints;
    }

    public SBInfo getInfo() {
        return info;
    }

    public SBLevel[] getLevels() {
        return levels;
    }
}
