package com.zalrotro.schoolboy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root layout that offers every touch to a listener first; when the listener answers true the
 * touch is consumed and the children never see it.
 */
public class TouchView extends FrameLayout {

    private TouchListener mTouchListener;

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTouchListener != null && mTouchListener.onTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    public interface TouchListener {
        boolean onTouch(MotionEvent ev);
    }
}
