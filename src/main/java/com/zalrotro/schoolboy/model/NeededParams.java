/*
 * Parcelable holder of what a purchase still lacks: rub and gold amounts, a level, required
 * dependency names and the item. hasShortfall reports whether any requirement is set. The parcel
 * constructor reads the fields back in the exact order that writeToParcel writes them.
 */
package com.zalrotro.schoolboy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * класс, который нужен для проверки: можно ли приобреcти дорогой предмет
 */

public class NeededParams implements Parcelable {
    private long gold;
    private long rub;
    private int level;
    private String item;

    private String[] dependencies;

    public NeededParams() {

    }

    /**
     * The order must match writeToParcel (rub, gold, dependencies, level, item); a mismatch would
     * read the wrong values.
     */
    protected NeededParams(Parcel in) {
        rub = in.readLong();
        gold = in.readLong();
        dependencies = in.createStringArray();
        level = in.readInt();
        item = in.readString();
    }

    public static final Creator<NeededParams> CREATOR = new Creator<NeededParams>() {
        @Override
        public NeededParams createFromParcel(Parcel in) {
            return new NeededParams(in);
        }

        @Override
        public NeededParams[] newArray(int size) {
            return new NeededParams[size];
        }
    };

    /**
     * item is not checked. Example: rub 0, gold 0, level 0 and an empty or null dependency array
     * give false, while gold 5 alone gives true.
     */
    public boolean hasShortfall() {
        return rub != 0 || gold != 0 || (dependencies != null && dependencies.length != 0) ||
                level != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String[] getDependencies() {
        return dependencies;
    }

    public long getGold() {
        return gold;
    }

    public String getItem() {
        return item;
    }

    public int getLevel() {
        return level;
    }

    public long getRub() {
        return rub;
    }

    public void setDependencies(String[] dependencies) {
        this.dependencies = dependencies;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRub(long rub) {
        this.rub = rub;
    }

    @Override
    public String toString() {
        // Null and empty dependency arrays both print as an empty string, and item is left out.
        return String.format("rub: %d, gold: %d, dep: %s, lev: %d", rub, gold, (dependencies == null || dependencies.length == 0) ? "" : Arrays.toString(dependencies),level );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rub);
        dest.writeLong(gold);
        dest.writeStringArray(dependencies);
        dest.writeInt(level);
        dest.writeString(item);
    }
}
