/*
 * Extends the framework ToggleButton and calls RobotoTypefaceUtils.initView with the view, its
 * context and attributes after each superclass constructor, except inside layout previews.
 */
package com.zalrotro.schoolboy.ui.widget.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.zalrotro.schoolboy.ui.widget.robototextview.util.RobotoTypefaceUtils;

/**
 * ToggleButton that applies the Roboto typeface through {@link RobotoTypefaceUtils}
 * when not in edit mode.
 */
public class RobotoToggleButton extends ToggleButton {

    public RobotoToggleButton(Context context) {
        // Delegates with null attributes to the two-argument constructor, which performs the
        // typeface call.
        this(context, null);
    }

    public RobotoToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView runs only after super has built the view and only when isInEditMode is false.
        if (!isInEditMode()) {
            RobotoTypefaceUtils.initView(this, context, attrs);
        }
    }

    /**
     * Only the superclass uses defStyle.
     */
    public RobotoToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            RobotoTypefaceUtils.initView(this, context, attrs);
        }
    }
}
