/*
 * Sends the Firebase instance token to the app's own server through the App API and logs a success
 * event when the call returns. onTokenRefresh sends on the calling thread, while
 * sendRegistrationToServerAsync starts a new thread for the same work. Any exception from the API
 * call is caught inside sendRegistrationToServer, so no failure is logged or passed on.
 */
package com.zalrotro.schoolboy.model;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.security.SignatureException;

/**
 * рабочий класс, получаем новый токен от гугла и отправляем его нам на сервер
 *
 * */
public class InstanceIDListenerService extends FirebaseInstanceIdService  {

    private static void sendRegistrationToServer(String token) throws SignatureException {
        App app = App.getInstance();
        try {
            app.getApi().gcmToken(token);
            // Reached only when gcmToken returns without throwing.
            Logger.logEvent("eRegisterForPush", CodeUtils.paramsToMap("status", "success"));
        } catch (Exception e) {
        }
    }

    public static void sendRegistrationToServerAsync(final String refreshedToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendRegistrationToServer(refreshedToken);
                } catch (SignatureException e) {
                }
            }
        }).start();
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        try {
            sendRegistrationToServer(refreshedToken);
        } catch (SignatureException e) {
            e.printStackTrace();
        }
    }
}
