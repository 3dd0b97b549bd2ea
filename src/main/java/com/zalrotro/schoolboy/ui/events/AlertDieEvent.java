/*
 * EventBus message carrying one long value, read back through getMin.
 */
package com.zalrotro.schoolboy.ui.events;

public class AlertDieEvent {

    private long mMin;

    public AlertDieEvent(long min) {
        mMin = min;
    }

    public long getMin() {
        return mMin;
    }
}
