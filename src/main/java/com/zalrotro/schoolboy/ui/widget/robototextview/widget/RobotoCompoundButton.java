/*
 * Extends the framework CompoundButton, not an AppCompat class, and calls
 * RobotoTypefaceUtils.initView with the view, context and attributes once construction finishes,
 * except in layout previews.
 */
package com.zalrotro.schoolboy.ui.widget.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.zalrotro.schoolboy.ui.widget.robototextview.util.RobotoTypefaceUtils;

/**
 * CompoundButton that applies the Roboto typeface through {@link RobotoTypefaceUtils}
 * when not in edit mode.
 */
public class RobotoCompoundButton extends CompoundButton {

    public RobotoCompoundButton(Context context) {
        // Forwards to the two-argument constructor with null attributes, so this path also reaches
        // initView.
        this(context, null);
    }

    public RobotoCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called after super so the typeface is set on a fully built view; the edit-mode guard
        // leaves previews alone.
        if (!isInEditMode()) {
            RobotoTypefaceUtils.initView(this, context, attrs);
        }
    }

    /**
     * defStyle affects only the superclass styling; initView receives the raw attributes alone.
     */
    public RobotoCompoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            RobotoTypefaceUtils.initView(this, context, attrs);
        }
    }
}
