package com.zalrotro.schoolboy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Frame that holds the bottom banner; AdHelper shows or hides the frame with the banner in it.
 */
public class FrameLL extends FrameLayout {

    public FrameLL(Context context) {
        super(context);
    }

    public FrameLL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the banner in this frame; a banner placed elsewhere in the layout is moved here.
     */
    public void setView(View view) {
        if (view.getParent() != this) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
        }
    }
}
