/*
 * Wraps the AppCompat checked text view so that the typeface step in RobotoTypefaceUtils.initView
 * runs after the superclass constructor, on every construction path outside layout previews.
 */
package com.zalrotro.schoolboy.ui.widget.robototextview.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;

import com.zalrotro.schoolboy.ui.widget.robototextview.util.RobotoTypefaceUtils;

/**
 * CheckedTextView that applies the Roboto typeface through {@link RobotoTypefaceUtils}
 * when not in edit mode.
 */
public class RobotoCheckedTextView extends AppCompatCheckedTextView {

    public RobotoCheckedTextView(Context context) {
        // Chains to the two-argument constructor with a null AttributeSet, which keeps the
        // typeface step in one place.
        this(context, null);
    }

    public RobotoCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super because initView needs the view already set up; it is skipped when
        // isInEditMode reports a layout preview.
        if (!isInEditMode()) {
            RobotoTypefaceUtils.initView(this, context, attrs);
        }
    }

    /**
     * Only super uses defStyle; the typeface call gets the same three arguments as the other
     * constructors.
     */
    public RobotoCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            RobotoTypefaceUtils.initView(this, context, attrs);
        }
    }
}
