/*
 * Stores a long value and its maximum in SharedPreferences, with the maximum under the name
 * prefixed by MAX_; each falls back to its constructor default when unset. A value equal to
 * INFINITY_VALUE marks the parameter as infinite, after which setValue and setMaxValue ignore
 * writes. Every other mutator goes through these two.
 */
package com.zalrotro.schoolboy.model;

import android.content.SharedPreferences;

/**
 * универсальный класс для работы в SP
 * не только хранит значение и MAX, но и предоставляет удобные методы плюсования, рикавери и др.
 * не работает просто через геттер и сеттер, т.к. хочет еще и макс значение.
 */
public class PreferenceParam {
    public static final String MAX_PREFIX = "MAX_";
    public static final int INFINITY_VALUE = 100000;

    private final long mFirstValue;
    private final long mInitMaxValue;
    private final String mName;
    private final SharedPreferences mSP;

    public PreferenceParam(String param, long firstValue, long initMaxValue, SharedPreferences sp) {
        mName = param;
        mFirstValue = firstValue;
        mInitMaxValue = initMaxValue;
        mSP = sp;
    }

    public long getInitMaxValue() {
        return mInitMaxValue;
    }

    public long getMaxValue() {
        return mSP.getLong(MAX_PREFIX + mName, mInitMaxValue);
    }

    public long getValue() {
        return mSP.getLong(mName, mFirstValue);
    }

    public boolean isInfinity() {
        return getValue() == INFINITY_VALUE;
    }

    public void plusMaxValue(long value) {
        setMaxValue(getMaxValue() + value);
    }

    /**
     * Examples: max 10, value 7, plus 5 is clamped to 3, giving 10; with value 15 above max 10, a
     * positive plus is ignored; max 10, value 3, plus -5 becomes -1, giving 2.
     */
    public void plusValue(long plus) {
        long freePlace = getMaxValue() - getValue();
        if (plus > freePlace) {
            if (freePlace >= 0) {
                plus = getMaxValue() - getValue();
            } else {
                if (plus > 0) {
                    return;
                }
            }
        } else {
            if (plus < 0) {
                if (getValue() + plus < 0) {
                    plus = -1;
                }
            }
        }

        setValue(getValue() + plus);
    }

    public void plusValueHard(long plus) {
        setValue(getValue() + plus);
    }

    public void recoveryToFull() {
        setValue(getMaxValue());
    }

    /**
     * The max is written first because once the value equals INFINITY_VALUE, isInfinity blocks
     * setMaxValue.
     */
    public void setInfinity() {
        setMaxValue(INFINITY_VALUE);
        setValue(INFINITY_VALUE);
    }

    public void setMaxValue(long maxValue) {
        if (!isInfinity()) {
            mSP.edit().putLong(MAX_PREFIX + mName, maxValue).apply();
        }
    }

    public void setValue(long value) {
        if (!isInfinity()) {
            mSP.edit().putLong(mName, value).apply();
        }
    }
}
