/*
 * Extends the AppCompat radio button and, after each superclass constructor, gives
 * RobotoTypefaceUtils.initView the view, context and attributes so the typeface is set outside
 * layout previews.
 */
package com.zalrotro.schoolboy.ui.widget.robototextview.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.zalrotro.schoolboy.ui.widget.robototextview.util.RobotoTypefaceUtils;

/**
 * RadioButton that applies the Roboto typeface through {@link RobotoTypefaceUtils}
 * when not in edit mode.
 */
public class RobotoRadioButton extends AppCompatRadioButton {

    public RobotoRadioButton(Context context) {
        // Routes through the two-argument constructor with a null AttributeSet rather than calling
        // initView here.
        this(context, null);
    }

    public RobotoRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The call follows super so the view already exists, and is skipped in edit mode.
        if (!isInEditMode()) {
            RobotoTypefaceUtils.initView(this, context, attrs);
        }
    }

    /**
     * defStyle goes to super only; initView is called exactly as in the two-argument form.
     */
    public RobotoRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            RobotoTypefaceUtils.initView(this, context, attrs);
        }
    }
}
