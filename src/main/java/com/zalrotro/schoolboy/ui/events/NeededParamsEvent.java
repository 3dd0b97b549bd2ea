/*
 * EventBus message wrapping one NeededParams object, set in the constructor and returned
 * unchanged.
 */
package com.zalrotro.schoolboy.ui.events;

import com.zalrotro.schoolboy.model.NeededParams;

public class NeededParamsEvent {

    private NeededParams mNeededParams;

    public NeededParamsEvent(NeededParams neededParams) {
        mNeededParams = neededParams;
    }

    public NeededParams getNeededParams() {
        return mNeededParams;
    }
}
