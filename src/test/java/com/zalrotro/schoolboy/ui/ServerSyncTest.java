/*
 * Drives MainActivity's start-up against the test server: the bonus popup, config and dictionary
 * loading, the store refresh, the rate dialog, the ratings page and the handling of a failing
 * server. Tests change the server's config, dictionary and store, and restoreServer puts back the
 * app's raw config and dictionary and the stub store after each one. The first test registers
 * itself on the EventBus to capture the bonus popup's view while it is still attached, because the
 * popup is gone by the time the later checks run. The rate helpers wait for the dialog and the
 * feedback query, which both arrive asynchronously.
 */
package com.zalrotro.schoolboy.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.GameTestBase;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.SBRules;
import com.zalrotro.schoolboy.model.SBStore;
import com.zalrotro.schoolboy.ui.events.BonusEvent;
import com.zalrotro.schoolboy.ui.widget.BonusLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerSyncTest extends GameTestBase {
    private static String read(String path) throws Exception {
        // Reads the whole file as UTF-8; a relative path resolves against the working directory,
        // here the module root.
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    /** The server stand-in is shared by all tests: give back its default data. */
    @After
    public void restoreServer() throws Exception {
        server.setConfig(read("src/main/res/raw/config.json"));
        server.setDictionary(read("src/main/res/raw/dic2.json"));
        server.setStore(read("stubs/server/store.json"));
    }

    private MainActivity start() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("ACCOUNT_KEY", email);
        // Builds and fully sets up MainActivity for the test account, passing the email under
        // ACCOUNT_KEY.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private RateDialog rateDialog(MainActivity activity) {
        // The rate dialog appears asynchronously after start-up, so this waits for the fragment
        // tagged "RateDialog" and fails if it never shows.
        assertTrue(idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("RateDialog") != null));
        return (RateDialog) activity.getSupportFragmentManager().findFragmentByTag("RateDialog");
    }

    private void rate(RateDialog dialog, float stars) {
        ((RatingBar) dialog.getView().findViewById(R.id.dialog_rate_bar)).setRating(stars);
        // Sets the stars before clicking rate, then idles so the dialog's resulting work runs.
        dialog.getView().findViewById(R.id.dialog_rate_rate).performClick();
        idle();
    }

    private String feedbackStars() {
        // Waits for a feedback query, then returns its stars value.
        assertTrue(idleUntil(() -> server.lastQuery(email, "feedback") != null));
        return server.lastQuery(email, "feedback").get("stars");
    }

    /**
     * Set before setup so the subscriber has an activity to search; bonusTitle holds the popup
     * title it finds.
     */
    private MainActivity shown;
    private View bonusTitle;

    /** Runs after MainActivity has shown the popup. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
    public void on(BonusEvent e) {
        // shown is assigned before setup runs, so it is not null when the event arrives during
        // setup.
        bonusTitle = shown.findViewById(R.id.bonus_title);
    }

    @Test
    public void startShowsBonusAppliesConfigSavesNewerDictionaryRefreshesStoreAndAsksRate() throws Exception {
        register();
        JsonObject config = JsonParser.parseString(read("src/main/res/raw/config.json")).getAsJsonObject();
        // The config announces dictionary build 5 and a changed unlock coefficient; the served
        // dictionary carries build 5 as well, which is what the saved file is later checked for.
        config.addProperty("dic_build", 5);
        config.addProperty("unlock_action_coef", 7);
        server.setConfig(config.toString());
        JsonObject dic = JsonParser.parseString(read("src/main/res/raw/dic2.json")).getAsJsonObject();
        dic.getAsJsonObject("info").addProperty("build", 5);
        server.setDictionary(dic.toString());
        // Renaming the offer lets the saved store file be told apart from the default one.
        server.setStore(read("stubs/server/store.json").replace("Игра партнёра", "Другая игра"));
        // Gold is read before start so the bonus can be checked as exactly 10 more.
        long gold = app.getUserDataManager().getGoldParam().getValue();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("ACCOUNT_KEY", email));
        // get() before setup gives the subscriber its activity and registers it before any
        // start-up events are posted.
        shown = controller.get();
        EventBus.getDefault().register(this);
        MainActivity activity = controller.setup().get();
        // The popup (animated, then removed) credits its gold when it goes, and its rays stop then.
        assertTrue(idleUntil(() -> app.getUserDataManager().getGoldParam().getValue() == gold + 10));
        assertNull(activity.findViewById(R.id.bonus_title));
        View bonus = bonusTitle;
        while (!(bonus instanceof BonusLayout)) bonus = (View) bonus.getParent();
        assertTrue(((ValueAnimator) field(bonus, "valueAnimator")).getAnimatedFraction() < 1);

        assertTrue(idleUntil(() -> app.getUserDataManager().getConfig().getUnlockActionCoef() == 7));
        // The file may be missing or half written while loading runs, so any exception counts as
        // "not yet" and the wait repeats.
        assertTrue(idleUntil(() -> {
            try {
                return app.getGson().fromJson(new InputStreamReader(app.openFileInput(App.DIC_FILE_NAME)),
                        SBRules.class).getInfo().getBuild() == 5;
            } catch (Exception e) {
                return false;
            }
        }));
        assertTrue(idleUntil(() -> {
            try {
                return app.getGson().fromJson(new InputStreamReader(app.openFileInput(App.STORE_FILE)),
                        SBStore.class).getOffers().get(0).getTitle().equals("Другая игра");
            } catch (Exception e) {
                return false;
            }
        }));

        RateDialog dialog = rateDialog(activity);
        // Zero stars keeps the dialog open and sends no feedback.
        rate(dialog, 0);
        assertTrue(dialog.getShowsDialog() && dialog.isAdded());
        assertNull(server.lastQuery(email, "feedback"));
        // Two stars close the dialog, start a chooser that wraps a mailto: intent, and send
        // feedback with stars "2".
        rate(dialog, 2);
        assertFalse(dialog.isAdded());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertEquals("2", feedbackStars());
    }

    @Test
    public void rateDialogHighStarsOpenStoreAndCancelSendsZero() {
        MainActivity activity = startMain().get();
        // Five stars open the store page for this app's package and send stars "5".
        rate(rateDialog(activity), 5);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("5", feedbackStars());

        // The dialog is shown again by hand under the same tag so that rateDialog finds it.
        new RateDialog().show(activity.getSupportFragmentManager(), "RateDialog");
        RateDialog dialog = rateDialog(activity);
        dialog.getView().findViewById(R.id.dialog_rate_cancel).performClick();
        // Cancel sends stars "0" and dismisses.
        assertTrue(idleUntil(() -> "0".equals(server.lastQuery(email, "feedback").get("stars"))));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void ratingsPageListsServerRows() {
        MainActivity activity = startMain().get();
        // Settings opens a dialog tagged "12", whose rating item leads to the ratings page.
        activity.findViewById(R.id.button_setting).performClick();
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("12")).getView()
                .findViewById(R.id.dialog_setting_rating).performClick();
        ViewGroup top = (ViewGroup) activity.findViewById(R.id.ratings_top_list);
        // top is looked up once, right after the click; the rows are filled in from the server's
        // answer afterwards.
        assertTrue(idleUntil(() -> top != null && top.getChildCount() > 0));
        for (int i = 0; i < top.getChildCount(); i++) {
            // Places are numbered from 1 in row order.
            assertEquals(String.valueOf(i + 1), ((TextView) top.getChildAt(i).findViewById(R.id.rating_row_place)).getText().toString());
        }
        // The empty-list label is hidden once rows exist.
        assertEquals(View.GONE, activity.findViewById(R.id.ratings_top_empty).getVisibility());
    }

    @Test
    public void serverErrorAnswerShowsErrorOnRatingsPage() throws Exception {
        // The Api is built on first use: every call of this test gets the stand-in's 404 answer.
        System.setProperty("api.endpoint", server.endpoint() + "/down");
        app.initSingletons(email);
        // The store is saved straight from the stub file, as no server call succeeds in this test.
        app.saveShop(app.getGson().fromJson(read("stubs/server/store.json"), SBStore.class));
        MainActivity activity = start();
        // clickCup opens the ratings page; the failed request shows the connection error and
        // failure texts joined by a space.
        activity.clickCup(null);
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(app.getString(R.string.task_error_connection) + " " + app.getString(R.string.task_fail),
                ShadowToast.getTextOfLatestToast());
        // The ratings list stays empty after the error.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ratings_top_list)).getChildCount());
    }
}
