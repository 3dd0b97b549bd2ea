/*
 * Shows a notification with a randomly chosen step message when its alarm fires. setAlarm
 * schedules a one-shot broadcast to this same class after a delay, and cancelAlarm cancels it. The
 * alarm manager and pending intent live in instance fields, so cancelAlarm acts only on the
 * instance that called setAlarm and does nothing on any other.
 */
package com.zalrotro.schoolboy.model;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.ui.SBNotificationBuilder;
import com.zalrotro.schoolboy.utils.CodeUtils;

public class StepsAlarmReceiver extends WakefulBroadcastReceiver {

    private PendingIntent mAlarmIntent;
    private AlarmManager mAlarmManager;

    public void cancelAlarm() {
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mAlarmIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] messages = context.getResources().getStringArray(R.array.step_notification_messages);
        // The index comes from CodeUtils.rndInt, with the array length as its argument.
        int i = CodeUtils.rndInt(messages.length);
        String message = messages[i];

        Notification notification = SBNotificationBuilder.build(context, context.getString(R.string.app_name),
                message, null, "eRecieveLocalNotification_OPEN_APP");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed notification id is used, so a new step notification replaces the previous one
        // instead of adding another.
        manager.notify(SBNotificationBuilder.STEP_NOTIFICATION_ID, notification);
    }

    public void setAlarm(Context context, long delay) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, StepsAlarmReceiver.class);
        // An explicit intent for this class with request code 0 resolves to the same PendingIntent
        // on every call, so a later setAlarm replaces the earlier alarm.
        mAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // ELAPSED_REALTIME counts from boot and does not wake the device, so an alarm due during
        // sleep is delivered once the device wakes. delay is in milliseconds; for example, 3600000
        // fires one hour from now.
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, mAlarmIntent);
    }
}
