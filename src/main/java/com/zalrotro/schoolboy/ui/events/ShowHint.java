/*
 * Message wrapping a single SBHint, passed in at construction and read through getSbHint.
 */
package com.zalrotro.schoolboy.ui.events;

import com.zalrotro.schoolboy.model.SBHint;

public class ShowHint {

    public ShowHint(SBHint sbHint) {
        mSbHint = sbHint;
    }

    private SBHint mSbHint;

    public SBHint getSbHint() {
        return mSbHint;
    }
}
