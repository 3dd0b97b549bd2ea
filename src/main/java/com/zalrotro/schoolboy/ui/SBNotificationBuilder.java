/*
 * Builds the app's notifications with a small icon, the default notification sound and auto-cancel
 * on tap. A non-empty URL makes the tap open that URL with `ACTION_VIEW`. Otherwise the tap opens
 * `MainActivity`, with `from` passed under `REFERER_PARAM`. The two ID constants are the values
 * callers can use to post or replace each kind of notification.
 */
package com.zalrotro.schoolboy.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.zalrotro.schoolboy.R;

public class SBNotificationBuilder {
    public final static int STEP_NOTIFICATION_ID = 1;
    public final static int GCM_NOTIFICATION_ID = 2;

    public static Notification build(Context context, String title, String text, String urlGCM, String from) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(text);

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Intent intent;
        if (!TextUtils.isEmpty(urlGCM)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlGCM));
        } else {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra(MainActivity.REFERER_PARAM, from);
        }

        // Every call uses request code 0 with `FLAG_UPDATE_CURRENT`. A later notification whose
        // intent matches an earlier one therefore overwrites that pending intent's extras, for
        // example the referer.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pIntent);

        return builder.build();
    }
}
