package com.zalrotro.schoolboy.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Activity with state tracking, so API tasks deliver results only while it is resumed.
 */
public class BaseActivity extends AppCompatActivity implements ActivityState {

    /**
     * True only between onResume and onPause; cleared before super.onPause, like BaseFragment.
     */
    private boolean mIsResumedActivity;

    @Override
    public boolean isResumedActivity() {
        return mIsResumedActivity;
    }

    @Override
    protected void onPause() {
        mIsResumedActivity = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumedActivity = true;
    }
}
