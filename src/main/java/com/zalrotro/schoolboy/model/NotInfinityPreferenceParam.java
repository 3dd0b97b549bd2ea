/*
 * PreferenceParam whose isInfinity always returns false, so setValue and setMaxValue always write,
 * even after INFINITY_VALUE has been stored.
 */
package com.zalrotro.schoolboy.model;

import android.content.SharedPreferences;

/**
 * PrefenceParam, у которого по дефолту нельзя вставить бесконечность
 */

public class NotInfinityPreferenceParam extends PreferenceParam {

    public NotInfinityPreferenceParam(String param, long firstValue, long initMaxValue, SharedPreferences sp) {
        super(param, firstValue, initMaxValue, sp);
    }

    @Override
    public boolean isInfinity() {
        return false;
    }
}
