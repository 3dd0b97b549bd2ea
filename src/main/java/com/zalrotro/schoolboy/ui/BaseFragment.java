/*
 * Fragment that records whether it sits between onResume and onPause; the flag is cleared before
 * super.onPause and set only after super.onResume.
 */
package com.zalrotro.schoolboy.ui;

import android.support.v4.app.Fragment;

/*
        Обычный фрагмент с отслеживанием состояния
 */

public class BaseFragment extends Fragment implements ActivityState {

    public boolean mIsResumedActivity;

    @Override
    public boolean isResumedActivity() {
        return mIsResumedActivity;
    }

    @Override
    public void onPause() {
        mIsResumedActivity = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResumedActivity = true;
    }
}
