package com.dravonor.progressview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Container that shows either its content (the children from the layout) or a progress view.
 * The progress layout comes from the progressView attribute, R.layout.progress_view_progress by
 * default. Content shows first.
 */
public class ProgressView extends FrameLayout {

    private final int mProgressLayout;
    private View mProgressView;
    private final List<View> mHiddenContent = new ArrayList<>();

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
        try {
            mProgressLayout = a.getResourceId(R.styleable.ProgressView_progressView, R.layout.progress_view_progress);
        } finally {
            a.recycle();
        }
    }

    /**
     * Hides the visible content children and shows the progress view on top.
     */
    public void showProgress() {
        if (mProgressView == null) {
            mProgressView = LayoutInflater.from(getContext()).inflate(mProgressLayout, this, false);
            mProgressView.setVisibility(GONE);
            addView(mProgressView);
        }
        if (mProgressView.getVisibility() == VISIBLE) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgressView && child.getVisibility() == VISIBLE) {
                child.setVisibility(INVISIBLE);
                mHiddenContent.add(child);
            }
        }
        mProgressView.setVisibility(VISIBLE);
    }

    /**
     * Hides the progress view and shows again the content children that showProgress hid.
     */
    public void showContent() {
        if (mProgressView != null) {
            mProgressView.setVisibility(GONE);
        }
        for (View child : mHiddenContent) {
            child.setVisibility(VISIBLE);
        }
        mHiddenContent.clear();
    }
}
