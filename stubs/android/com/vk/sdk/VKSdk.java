// Stand-in for the VK SDK's VKSdk: login starts an Intent (ACTION_LOGIN) for result with
// LOGIN_REQUEST_CODE; the host answers it with RESULT_OK and the VK user id (digits) under
// EXTRA_USER_ID (optionally the email under EXTRA_EMAIL). onActivityResult turns that into the
// current VKAccessToken; a cancelled result or one without a user id is an error.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vk.sdk.api.VKError;

import java.util.UUID;

public final class VKSdk {

    public static final int LOGIN_REQUEST_CODE = 6401;
    public static final String ACTION_LOGIN = "com.vk.sdk.action.LOGIN";
    public static final String EXTRA_SCOPE = "com.vk.sdk.extra.SCOPE";
    public static final String EXTRA_USER_ID = "com.vk.sdk.extra.USER_ID";
    public static final String EXTRA_EMAIL = "com.vk.sdk.extra.EMAIL";

    private VKSdk() {
    }

    /** The session lives only in this process, so there is nothing to restore here. */
    public static void initialize(Context context) {
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent(ACTION_LOGIN).putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** Handles only LOGIN_REQUEST_CODE results; returns whether it did. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(userId)) {
            callback.onError(new VKError(VKError.VK_CANCELED, "Login canceled"));
            return true;
        }
        VKAccessToken token = new VKAccessToken(userId, data.getStringExtra(EXTRA_EMAIL), UUID.randomUUID().toString());
        VKAccessToken.replaceCurrent(token);
        callback.onResult(token);
        return true;
    }

    /** The session lives for this process; this tells whether there is one. */
    public static boolean wakeUpSession(Context context) {
        return isLoggedIn();
    }

    public static boolean isLoggedIn() {
        return VKAccessToken.currentToken() != null;
    }

    public static void logout() {
        VKAccessToken.replaceCurrent(null);
    }
}
