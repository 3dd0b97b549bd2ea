/*
 * Subclasses the input-method ExtractEditText so that, after the superclass has built the view,
 * RobotoTypefaceUtils.initView gets the view, its context and attributes; layout previews skip
 * that call.
 */
package com.zalrotro.schoolboy.ui.widget.robototextview.widget;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

import com.zalrotro.schoolboy.ui.widget.robototextview.util.RobotoTypefaceUtils;

/**
 * ExtractEditText that applies the Roboto typeface through {@link RobotoTypefaceUtils}
 * when not in edit mode.
 */
public class RobotoExtractEditText extends ExtractEditText {

    public RobotoExtractEditText(Context context) {
        // Passes null attributes on to the two-argument constructor, which then makes the initView
        // call.
        this(context, null);
    }

    public RobotoExtractEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must come after super so it works on a fully built view; isInEditMode is true
        // only while a layout editor renders it.
        if (!isInEditMode()) {
            RobotoTypefaceUtils.initView(this, context, attrs);
        }
    }

    /**
     * defStyle is consumed by super alone; the typeface call ignores it.
     */
    public RobotoExtractEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            RobotoTypefaceUtils.initView(this, context, attrs);
        }
    }
}
