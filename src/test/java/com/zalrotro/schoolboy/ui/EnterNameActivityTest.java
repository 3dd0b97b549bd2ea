/*
 * Tests the entry screen from first launch to the game. play taps the play button, checks that it
 * is disabled and that a Google sign-in was started, then answers that sign-in with an email or a
 * cancel. A first sign-in registers through the auth and store queries, saves the store file and
 * opens TutorialActivity; a later launch with the store saved goes straight to MainActivity. A
 * cancel or a failed connection re-enables the button, and a failure shows an error toast.
 */
package com.zalrotro.schoolboy.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.GameTestBase;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.task.TaskManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnterNameActivityTest extends GameTestBase {

    private EnterNameActivity open() {
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(EnterNameActivity.class).setup().get();
    }

    /** Clicks "play" and answers the Google sign-in stand-in with the given email (null: cancel). */
    private static void play(EnterNameActivity activity, String account) {
        activity.findViewById(R.id.enter_name_play).performClick();
        assertFalse(activity.findViewById(R.id.enter_name_play).isEnabled());
        ShadowActivity shadow = shadowOf(activity);
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInAccount.ACTION_SIGN_IN, signIn.getAction());
        // Consumes the next plain started activity too, so later started-activity checks begin
        // after the sign-in.
        shadow.getNextStartedActivity();
        shadow.receiveResult(signIn, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent().putExtra(GoogleSignInAccount.EXTRA_EMAIL, account));
    }

    /** Sign-in, /auth + /store, store saved, tutorial first; later the saved email goes straight to main. */
    @Test
    public void playSignsInRegistersThenOpensTutorialAndLaterMain() {
        EnterNameActivity first = open();
        // The version label must equal the format string filled with these two arguments.
        assertEquals(first.getString(R.string.enter_app_version, "1.0.2", 17),
                ((TextView) first.findViewById(R.id.enter_app_version)).getText().toString());
        assertEquals(first.getString(R.string.enter_name_dic, app.getRules().getInfo().getBuild()),
                ((TextView) first.findViewById(R.id.enter_dic_version)).getText().toString());

        play(first, email);
        // Registration runs in the background; wait until the next activity start is recorded.
        assertTrue(idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null));
        Intent tutorial = shadowOf(first).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(email, tutorial.getStringExtra("EMAIL_PARAM"));
        assertTrue(first.isFinishing());
        assertNotNull(server.lastQuery(email, "auth"));
        assertNotNull(server.lastQuery(email, "store"));
        assertTrue(app.getFileStreamPath(App.STORE_FILE).exists());

        // The saved store lets a new entry screen skip the play button and open MainActivity at
        // once.
        EnterNameActivity later = open();
        Intent main = shadowOf(later).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(email, main.getStringExtra(MainActivity.ACCOUNT_KEY));
        assertTrue(later.isFinishing());
        // Waits for the register task to end so it is not still running when the test finishes.
        idleUntil(() -> !TaskManager.instance.isRunning(EnterNameActivity.REGISTER_TASK));
    }

    /** A cancelled sign-in and a failed registration (server down) re-enable "play"; the error shows. */
    @Test
    public void cancelledSignInOrFailedRegistrationReenablesPlay() throws Exception {
        EnterNameActivity activity = open();
        play(activity, null);
        assertTrue(activity.findViewById(R.id.enter_name_play).isEnabled());
        // A cancelled sign-in sends nothing to the server.
        assertNull(server.lastQuery(email, "auth"));

        // Binds a free loopback port and closes it when the block ends, so the endpoint points at
        // a port with nothing listening and the registration fails to connect.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("api.endpoint", "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                    + ":" + closed.getLocalPort() + "/api");
        }
        play(activity, email);
        assertTrue(idleUntil(() -> activity.findViewById(R.id.enter_name_play).isEnabled()));
        // The toast starts with the connection error text; more may follow.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.task_error_connection)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed registration writes no store file.
        assertFalse(app.getFileStreamPath(App.STORE_FILE).exists());
    }
}
