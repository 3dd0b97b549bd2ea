/*
 * Refills steps over time. While the app runs, a timer adds one step every 40 seconds. onStop
 * saves the closing time, and the next onStart uses it to credit the steps earned while closed.
 * onStop also sets an alarm for when the steps would reach MAX_STEPS.
 */
package com.zalrotro.schoolboy.model;

import android.content.Context;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class StepsManager {
    private final UserDataManager mUserDataManager;
    private static final int STEP_RECOVERY_TIME = 40000; // 40s
    private Timer mTimer;
    private StepsAlarmReceiver mStepsAlarmReceiver;

    public StepsManager(UserDataManager userDataManager) {
        mUserDataManager = userDataManager;
        mStepsAlarmReceiver = new StepsAlarmReceiver();
    }

    public void onStart(final Context context) {
        mStepsAlarmReceiver.cancelAlarm();

        long delta = System.currentTimeMillis() - mUserDataManager.getAppClosingTime();
        // Only whole intervals count: closed 100 s ago gives 100000 / 40000 = 2 steps. With no
        // saved closing time, getAppClosingTime returns now, so the result is 0.
        int stepCount = (int) (delta / STEP_RECOVERY_TIME);

        mUserDataManager.getStepsParam().plusValue(stepCount);

        if (mTimer == null) {
            mTimer = new Timer();
        }

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Goes through App.getInstance() instead of mUserDataManager, then posts
                // UpdateUiEvent so the UI shows the new count.
                App.getInstance().getUserDataManager().getStepsParam().plusValue(1L);
                EventBus.getDefault().post(new UpdateUiEvent());
            }
        }, STEP_RECOVERY_TIME, STEP_RECOVERY_TIME);
    }

    public void onStop(final Context context) {
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;

        mUserDataManager.setAppClosingTime(System.currentTimeMillis());


        // Time until MAX_STEPS: at 290 steps, (300 - 290) * 40000 = 400000 ms. At or above the
        // maximum the result is not positive, so no alarm is set.
        final long time = (UserDataManager.MAX_STEPS - mUserDataManager.getStepsParam().getValue()) * STEP_RECOVERY_TIME;

        if (time > 0) {
            mStepsAlarmReceiver.setAlarm(context, time);
        }
    }
}
