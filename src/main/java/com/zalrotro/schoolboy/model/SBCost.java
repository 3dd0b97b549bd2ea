package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

/**
 * A price or reward: an amount in a currency (the store's "cost", the share config's "revenue").
 */
public class SBCost {

    @SerializedName("amount")
    private final long amount;
    @SerializedName("currency")
    private final String currency;

    public SBCost(long amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public long getAmount() {
        return amount;
    }
}
