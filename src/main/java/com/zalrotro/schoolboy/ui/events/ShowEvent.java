/*
 * Wraps one SBEvent for delivery, and getEvent returns the same reference given to the
 * constructor.
 */
package com.zalrotro.schoolboy.ui.events;

import com.zalrotro.schoolboy.model.SBEvent;

public class ShowEvent {

    public ShowEvent(SBEvent event) {
        mEvent = event;
    }

    private SBEvent mEvent;

    public SBEvent getEvent() {
        return mEvent;
    }
}
