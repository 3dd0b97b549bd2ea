/*
 * Describes one parameter amount: start and end, a currency, a mode, a period, and percent and
 * infinity flags, read from JSON by SerializedName keys. After construction, only start, currency
 * and mode can change, through plusStart and the setters.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("UnusedParameters")
public class SBValue {

    @SerializedName("currency")
    private SBCurrency currency;

    @SerializedName("start")
    private long start;

    @SerializedName("percent")
    private boolean percent;

    @SerializedName("mode")
    private SBMode mode;

    @SerializedName("period")
    private int period;

    @SerializedName("end")
    private long end;

    @SerializedName("infinity")
    private boolean infinity;

    /**
     * The parameters come in the order start, end, percent, mode, period, infinity, which differs
     * from the field order, so positional calls must follow this signature.
     */
    public SBValue(SBCurrency currency, long start, long end, boolean percent, SBMode mode, int period, boolean infinity) {
        this.currency = currency;
        this.start = start;
        this.end = end;
        this.percent = percent;
        this.mode = mode;
        this.period = period;
        this.infinity = infinity;
    }

    /**
     * This returns a new instance on each call, so mutating one (plusStart, the setters) does not
     * affect others. It has zero start and end, add mode, currency R, is not a percent and is not
     * infinite.
     */
    public static SBValue empty() {
        return new SBValue(SBCurrency.R, 0, 0, false, SBMode.add, 0, false);
    }

    public SBCurrency getCurrency() {
        return currency;
    }

    public long getEnd() {
        return end;
    }

    public SBMode getMode() {
        return mode;
    }

    public int getPeriod() {
        return period;
    }

    public long getStart() {
        return start;
    }

    public boolean isInfinity() {
        return infinity;
    }

    public boolean isPercent() {
        return percent;
    }

    /**
     * Adds value.start to this start in place and returns this, so calls can chain. For example,
     * start 10 plus a value with start 5 gives 15, with end, mode and the rest left unchanged. A
     * null argument changes nothing, and a long sum past its range wraps.
     */
    public SBValue plusStart(SBValue value) {
        if (value != null) {
            start += value.start;
        }

        return this;
    }

    public void setCurrency(SBCurrency currency) {
        this.currency = currency;
    }

    public void setMode(SBMode mode) {
        this.mode = mode;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
