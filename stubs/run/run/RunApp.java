// Run command (not a test): starts the game server stand-in and the app under Robolectric from its
// launcher, signs in through the sign-in stand-in with the email given, and prints each screen.
// Only the host's part is done here; every step goes through the app's own code.
package run;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.ui.EnterNameActivity;
import com.zalrotro.schoolboy.ui.MainActivity;
import com.zalrotro.schoolboy.ui.TutorialActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public class RunApp {

    public static void main(String[] args) {
        System.setProperty("run.email", args.length > 0 ? args[0] : "player@example.com");
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.out.println("Run failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            System.out.println("Game server stand-in at " + Host.server().endpoint());
            App app = (App) RuntimeEnvironment.getApplication();
            Host.prepare(app);

            Activity enter = Robolectric.buildActivity(EnterNameActivity.class).setup().get();
            show("Launcher", enter);
            enter.findViewById(R.id.enter_name_play).performClick();
            ShadowActivity.IntentForResult signIn = shadowOf(enter).getNextStartedActivityForResult();
            System.out.println("Signing in as " + System.getProperty("run.email"));
            Intent account = new Intent().putExtra(GoogleSignInAccount.EXTRA_EMAIL, System.getProperty("run.email"));
            shadowOf(enter).receiveResult(signIn.intent, Activity.RESULT_OK, account);
            Host.idleUntil(() -> enter.isFinishing() || enter.findViewById(R.id.enter_name_play).isEnabled(), 15000);

            Intent next = shadowOf(enter).getNextStartedActivity();
            if (next == null) {
                show("Registration failed", enter);
                throw new AssertionError("registration did not open the next screen");
            }
            if (next.getComponent().getClassName().equals(TutorialActivity.class.getName())) {
                Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
                while (!tutorial.isFinishing()) {
                    show("Tutorial", tutorial);
                    tutorial.findViewById(R.id.tutorial_next).performClick();
                }
                next = shadowOf(tutorial).getNextStartedActivity();
            }
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            Host.idleUntil(() -> false, 3000);
            show("Main screen", main);
        }

        private static void show(String title, Activity activity) {
            System.out.println("=== " + title + " (" + activity.getClass().getSimpleName() + ") ===");
            System.out.print(Host.texts(activity));
        }
    }
}
