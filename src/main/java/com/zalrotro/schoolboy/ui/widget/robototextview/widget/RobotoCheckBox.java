/*
 * Subclasses the AppCompat check box so that each of its constructors ends by handing the view,
 * its context and its XML attributes to RobotoTypefaceUtils.initView, unless the view is being
 * drawn by a layout preview.
 */
package com.zalrotro.schoolboy.ui.widget.robototextview.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.zalrotro.schoolboy.ui.widget.robototextview.util.RobotoTypefaceUtils;

/**
 * CheckBox that applies the Roboto typeface through {@link RobotoTypefaceUtils}
 * when not in edit mode.
 */
public class RobotoCheckBox extends AppCompatCheckBox {

    public RobotoCheckBox(Context context) {
        // Delegates with null attributes, so initView still runs, but with no AttributeSet.
        this(context, null);
    }

    public RobotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The superclass must finish first so initView acts on a fully built view; isInEditMode is
        // true in layout previews.
        if (!isInEditMode()) {
            RobotoTypefaceUtils.initView(this, context, attrs);
        }
    }

    /**
     * defStyle reaches only the superclass; initView never sees it.
     */
    public RobotoCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            RobotoTypefaceUtils.initView(this, context, attrs);
        }
    }
}
