/*
 * Exercises MainActivity's battle tab, its bottom banner and its interstitial ads. config() reads
 * the bundled config.json from the module's source tree; each test edits one field and then either
 * pushes it to the server, where the app picks it up on its fetch, or hands it straight to
 * UserDataManager. restoreServer puts the default back after every test. click performs a tap,
 * drains the main looper and reports which link was opened, and interstitials counts the ad shows
 * logged to FirebaseAnalytics.
 */
package com.zalrotro.schoolboy.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrotro.schoolboy.GameTestBase;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.SBConfig;
import com.zalrotro.schoolboy.model.UserDataManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsAndWarTest extends GameTestBase {
    private static JsonObject config() throws Exception {
        // The path is relative to the working directory, so the tests have to run from the module
        // directory.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/main/res/raw/config.json")), "UTF-8"))
                .getAsJsonObject();
    }

    /** The server stand-in is shared by all tests: give back its default config. */
    @After
    public void restoreServer() throws Exception {
        server.setConfig(config().toString());
    }

    /**
     * The log is never reset here, so tests compare against a count taken before they act rather
     * than against zero.
     */
    private static int interstitials() {
        int n = 0;
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getLoggedEvents()) {
            n += e.name.equals("eGameScreen_admob_interstial_show") ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the data URI of the next started activity, or null when the tap started nothing.
     * getNextStartedActivity consumes the intent, so the next call sees only newer starts.
     */
    private static String click(Activity a, View root, int id) {
        root.findViewById(id).performClick();
        idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }

    @Test
    public void warTabOpensBattleAppOrStorePageWhenOnElseWarDialogLinks() throws Exception {
        JsonObject config = config();
        // Turns battle on at the server side; the app sees this only after its config fetch, which
        // is awaited below.
        config.getAsJsonObject("battle").addProperty("status", true);
        server.setConfig(config.toString());
        MainActivity a = startMain().get();
        UserDataManager udm = app.getUserDataManager();
        assertTrue(idleUntil(() -> udm.getConfig().getBattle().isStatus()));
        // With no battle app installed, the tab opens its store page.
        assertEquals("market://details?id=com.zalrotro.battle", click(a, a.getWindow().getDecorView(), R.id.war_tab));

        // Registers a launcher activity for the battle package, so the same tab now starts that
        // app directly.
        ComponentName battle = new ComponentName("com.zalrotro.battle", "com.zalrotro.battle.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(battle);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(battle, launcher);
        a.findViewById(R.id.war_tab).performClick();
        assertEquals(battle, shadowOf(a).getNextStartedActivity().getComponent());

        // Battle off, given straight to UserDataManager: the tab starts nothing and shows
        // WarDialog instead, whose buttons open the two links and close the dialog.
        config.getAsJsonObject("battle").addProperty("status", false);
        udm.setConfig(app.getGson().fromJson(config, SBConfig.class));
        assertEquals(null, click(a, a.getWindow().getDecorView(), R.id.war_tab));
        DialogFragment war = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(WarDialog.WAR_DIALOG);
        assertEquals("http://www.battle-game.example", click(a, war.getView(), R.id.dialog_war_vk));
        assertEquals("https://fb.com/studio-page", click(a, war.getView(), R.id.dialog_war_fb));
        click(a, war.getView(), R.id.dialog_war_close);
        assertFalse(war.isAdded());
    }

    @Test
    public void bannerShownWhenLoadedHiddenAnHourAfterClickAndForGoodAfterDisableAds() {
        ActivityController<MainActivity> c = startMain();
        MainActivity a = c.get();
        View banner = a.findViewById(R.id.ad_view);
        // The banner is visible as soon as the screen is set up and idle.
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        // Hidden right after a click, even across a pause and resume.
        c.pause().resume();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        UserDataManager udm = app.getUserDataManager();
        // Moves the last click back 61 minutes (3,660,000 ms), past the hour after which the
        // banner comes back.
        udm.setLastBottomBannerLastClick(udm.getLastBottomBannerLastClick() - 61 * 60 * 1000L);
        c.pause().resume();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The Play Store's answer to a paid disable-ads purchase.
        assertTrue(idleUntil(() -> a.paymentHelper.getDisableAds() != null));
        // Request code 1001 with RESPONSE_CODE 0 and the purchase JSON is the successful purchase
        // result the helper handles.
        a.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"disable_ads\",\"purchaseToken\":\"t1\"}"));
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        // The purchase is also reported to the server as an iap query carrying the product id.
        assertTrue(idleUntil(() -> server.lastQuery(email, "iap") != null));
        assertEquals("disable_ads", server.lastQuery(email, "iap").get("product_id"));
        c.pause().resume();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        // A fresh activity built from the same intent keeps the banner hidden, so the block
        // survives the activity.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, a.getIntent()).setup().get();
        idle();
        assertEquals(View.GONE, next.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void interstitialOnLaterResumeWhenFsChanceAllowsNotAfterDisableAds() throws Exception {
        register();
        JsonObject config = config();
        // A chance of 1 in ads.fs.android allows the full-screen ad.
        config.getAsJsonObject("ads").getAsJsonObject("fs").getAsJsonObject("android").addProperty("ch", 1);
        app.getUserDataManager().setConfig(app.getGson().fromJson(config, SBConfig.class));
        int shown = interstitials();
        Intent intent = new Intent(app, MainActivity.class).putExtra("ACCOUNT_KEY", email);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        // Setting up the activity shows no interstitial; only a later resume does.
        assertEquals(shown, interstitials());
        c.pause().resume();
        idle();
        assertEquals(shown + 1, interstitials());

        c.pause();
        // With the chance at 0, a new activity shows none on resume.
        config.getAsJsonObject("ads").getAsJsonObject("fs").getAsJsonObject("android").addProperty("ch", 0);
        app.getUserDataManager().setConfig(app.getGson().fromJson(config, SBConfig.class));
        ActivityController<MainActivity> gated = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        gated.pause().resume();
        idle();
        assertEquals(shown + 1, interstitials());
        gated.pause();
        // After blockAds, resuming the first activity adds no interstitial either.
        app.getUserDataManager().blockAds();
        c.pause().resume();
        idle();
        assertEquals(shown + 1, interstitials());
    }
}
