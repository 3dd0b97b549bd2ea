// Host part of a run under Robolectric (not app code): what the device and the outside world do for
// the app — the game server stand-in, media info for MediaPlayer, the billing stand-in's binder and
// its checkout (which answers not paid), idling the main looper while background tasks finish, and
// reading what a screen shows.
package run;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.GameServer;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private static GameServer server;

    private Host() {
    }

    /** Starts the game server stand-in once on 127.0.0.1 and points the app's API at it. */
    public static GameServer server() throws IOException {
        if (server == null) {
            server = GameServer.start(0);
        }
        System.setProperty("api.endpoint", server.endpoint());
        return server;
    }

    /** Media info for every sound and the billing binder for PaymentHelper's bind intent. */
    public static void prepare(Application app) {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingStandIn(app));
    }

    /** The store's checkout answers the activity's last buy request: not paid, nothing is charged. */
    public static void checkoutNotPaid(Activity activity) {
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        shadowOf(activity).callOnActivityResult(buy.requestCode, Activity.RESULT_CANCELED, null);
    }

    /** Idles the main looper until done answers true (background tasks run on real threads). */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The texts of the TextViews (buttons too) shown on an activity's screen, one line each. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            sb.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
