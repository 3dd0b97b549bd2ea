/*
 * Immutable store entry read from JSON, with two transient fields, gpPrice and type, that the app
 * sets after parsing. The two extra constants name values that the extra field may hold.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class SBStoreItem {

    /**
     * The three constants match SBStore's three item lists. Because type is transient, it is never
     * taken from JSON and stays null until setType.
     */
    public enum Type {
        PREMIUM,
        REGULAR,
        FEATURES
    }

    @SerializedName("id")
    private final String id;

    @SerializedName("google_id")
    private final String googleId;

    @SerializedName("title")
    private final String title;

    @SerializedName("info")
    private final String info;

    @SerializedName("icon")
    private final String icon;

    /**
     * profit is an int and value a long; both default to 0 when their keys are absent.
     */
    @SerializedName("profit")
    private final int profit;

    @SerializedName("extra")
    private final String extra;

    @SerializedName("extra_icon")
    private final String extraIcon;

    @SerializedName("value")
    private final long value;

    @SerializedName("cost")
    private final SBCost cost;

    /**
     * String constants for values of extra. extra itself holds whatever string the server sends,
     * and nothing in this class compares it against these constants.
     */
    public static final String MAX_DISCOUNT_EXTRA = "max_discount";
    public static final String HIT_EXTRA = "hit";

    /**
     * Both fields are transient, so Gson skips them; they stay null until setGpPrice and setType
     * are called.
     */
    private transient String gpPrice;
    private transient Type type;

    public SBStoreItem(String id, String googleId, String title, String info, String icon, int profit,
                       String extra, String extraIcon, long value, SBCost cost) {
        this.id = id;
        this.googleId = googleId;
        this.title = title;
        this.info = info;
        this.icon = icon;
        this.profit = profit;
        this.extra = extra;
        this.extraIcon = extraIcon;
        this.value = value;
        this.cost = cost;
    }

    public SBCost getCost() {
        return cost;
    }

    public String getExtra() {
        return extra;
    }

    public String getExtraIcon() {
        return extraIcon;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getGpPrice() {
        return gpPrice;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public int getProfit() {
        return profit;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public long getValue() {
        return value;
    }

    public void setGpPrice(String gpPrice) {
        this.gpPrice = gpPrice;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
