/*
 * Shows errors as short toasts. showException maps a NetworkException to the connection string and
 * anything else, null included, to the unknown-error string, adding exception details outside
 * release builds; showTaskException feeds a FailTaskEvent's exception through it, while
 * showVkError shows VKError text directly.
 */
package com.zalrotro.schoolboy.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.exceptions.NetworkException;
import com.zalrotro.schoolboy.task.events.FailTaskEvent;
import com.zalrotro.schoolboy.ui.MainActivity;
import com.vk.sdk.api.VKError;

public class UiUtils {

    public static void showException(Activity context, Exception exception) {
        // Stays null unless the exception is a NetworkException; the empty check below then
        // supplies the fallback.
        String message = null;
        if (exception != null) {
            if (exception instanceof NetworkException) {
                message = context.getResources().getString(R.string.task_error_connection);
            }
        }

        if (TextUtils.isEmpty(message)) {
            message = context.getResources().getString(R.string.unknown_error);
        }

        // Example: a NetworkException with message timeout in a non-release build shows the
        // connection string, a blank line, timeout, then toString on its own line; the null test
        // keeps getMessage from running on null.
        Toast.makeText(context,
                CodeUtils.isRelease() || exception == null ? message :
                        String.format("%s\n\n%s\n%s", message, exception.getMessage(), exception.toString()),
                Toast.LENGTH_SHORT).show();
    }

    public static void showTaskException(MainActivity context, FailTaskEvent event) {
        showException(context, event.getException());
    }

    public static void showVkError(Context context, VKError vkError) {
        // The fallback is read first and replaced only when vkError is non-null.
        String errorMessage = context.getString(R.string.unknown_error);
        if (vkError != null) {
            errorMessage = vkError.toString();
        }
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }
}
