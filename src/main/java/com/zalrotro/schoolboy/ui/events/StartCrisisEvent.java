/*
 * Message whose only data is a final boolean, read through isFirst.
 */
package com.zalrotro.schoolboy.ui.events;

public class StartCrisisEvent {

    private final boolean first;

    public StartCrisisEvent(boolean first) {
        this.first = first;
    }

    public boolean isFirst() {
        return first;
    }
}
