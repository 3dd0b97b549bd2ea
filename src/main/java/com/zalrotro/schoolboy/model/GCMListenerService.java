/*
 * Handles incoming Firebase push messages by wrapping the data payload in a Message, and only
 * messages flagged as alerts are logged and shown. The log event records whether the main activity
 * was active when the message arrived. A notification is then built from the title, text and link
 * and posted under one fixed ID, so a newer alert replaces an earlier one that is still shown.
 */
package com.zalrotro.schoolboy.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.ui.MainActivity;
import com.zalrotro.schoolboy.ui.SBNotificationBuilder;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class GCMListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Message message = new Message(remoteMessage.getData());

        if (message.isAlert()) {
            if (MainActivity.isActive) {
                Logger.logEvent("eRecieveRemoteNotification_ACTIVE_APP");
            } else {
                Logger.logEvent("eRecieveRemoteNotification_INACTIVE_APP");
            }

            Notification notification = SBNotificationBuilder.build(getApplicationContext(), message.getTitle(), message.getText(), message.getLink(),
                    "eRecieveRemoteNotification_OPEN_APP");
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(SBNotificationBuilder.GCM_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Read-only view of the data map, taken once at construction.
     */
    public static class Message {
        private final String bn;
        private final String by;
        private final String link;
        private final String text;
        private final String title;
        private final boolean alert;

        public Message(Map<String,String> messageMap) {
            // title, text and link stay null when their keys are absent.
            title = messageMap.get("title");
            text = messageMap.get("text");
            // Only the exact lowercase string "true" sets the flag; a missing or different value
            // gives false.
            alert = "true".equals(messageMap.get("alert"));
            link = messageMap.get("link");

            // uppercase OK: \u041e\u041a
            // uppercase OTMENA: \u041e\u0422\u041c\u0415\u041d\u0410
            by = messageMap.containsKey("by") ? messageMap.get("by") : "\u041e\u041a";
            // containsKey is used rather than a null check, so a key that is present with a null
            // value keeps null instead of the fallback; the same holds for by above.
            bn = messageMap.containsKey("bn") ? messageMap.get("bn") : "\u041e\u0422\u041c\u0415\u041d\u0410";
        }


        public String getBn() {
            return bn;
        }

        public String getBy() {
            return by;
        }

        public String getLink() {
            return link;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public boolean isAlert() {
            return alert;
        }

    }
}
