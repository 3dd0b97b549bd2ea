/*
 * Keeps a string set plus two single last-item strings in SharedPreferences, under keys built from
 * one base name. Reads always copy the stored set, and each write replaces the whole set, so
 * changes persist only through addParam, remove or clearSet. Lookups fall back to a settable
 * in-memory default value that is never written to storage.
 */
package com.zalrotro.schoolboy.model;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * класс параметров типа Set, хранящихся в SharedPreferences,
 * вместе с последним добавленным элементом
 */
public class CollectionPreferencesParam {
    private String mDefaultValue = "";
    private String mParamNameLastItem;
    private String mParamNameLastItemNotPremium;
    private String mParamNameCollection;
    private final SharedPreferences mSP;

    /**
     * Example: name "hat" gives the keys hat_last, hat_last_not_premium and hat_collection.
     */
    public CollectionPreferencesParam(SharedPreferences sp, String name) {
        mSP = sp;
        mParamNameLastItem = name + "_last";
        mParamNameLastItemNotPremium = name + "_last_not_premium";
        mParamNameCollection = name + "_collection";
    }

    /**
     * Writes the last item and the grown set through one editor, so both land in the same apply.
     */
    public void addParam(String param) {
        Set<String> set = getSet();
        set.add(param);

        SharedPreferences.Editor editor = mSP.edit();
        editor.putString(mParamNameLastItem, param);
        editor.putStringSet(mParamNameCollection, set);
        editor.apply();
    }

    public void clear() {
        clearSet();

        mSP.edit().remove(mParamNameLastItem).apply();
        mSP.edit().remove(mParamNameLastItemNotPremium).apply();
    }

    public void clearSet() {
        mSP.edit().remove(mParamNameCollection).apply();
    }

    public boolean contains(String action) {
        // Because getLast falls back to the default, an unset last item still matches the default
        // value here.
        return getSet().contains(action) || getLast().equals(action) || mDefaultValue.equals(action);
    }

    public boolean containsLast(String action) {
        return getLast().equals(action);
    }

    public boolean containsLastNotPremium(String action) {
        return getLastNotPremium().equals(action);
    }

    public String getDefault() {
        return mDefaultValue;
    }

    public String getLast() {
        return mSP.getString(mParamNameLastItem, mDefaultValue);
    }

    public String getLastNotPremium() {
        return mSP.getString(mParamNameLastItemNotPremium, mDefaultValue);
    }

    /**
     * Copies the set because the one returned by getStringSet must not be modified in place.
     */
    public Set<String> getSet() {
        return new HashSet<>(
                mSP.getStringSet(mParamNameCollection, new HashSet<String>()));
    }

    public void remove(String param) {
        Set<String> set = getSet();
        set.remove(param);

        SharedPreferences.Editor editor = mSP.edit();
        editor.putStringSet(mParamNameCollection, set);

        // param must be non-null here; only the ordinary last item is blanked, and the not-premium
        // one is kept.
        if (param.equals(getLast())) {
            editor.putString(mParamNameLastItem, "");
        }

        editor.apply();
    }

    public void setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    public void setLast(String param) {
        mSP.edit().putString(mParamNameLastItem, param).apply();
    }

    public void setLastNotPremium(String param) {
        mSP.edit().putString(mParamNameLastItemNotPremium, param).apply();
    }
}
