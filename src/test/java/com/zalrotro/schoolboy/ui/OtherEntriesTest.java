/*
 * Exercises the game's secondary screens and services: the house-ad activity, the view-only
 * profile screen, the feedback dialog, push message handling with token refresh, and how Logger
 * enriches analytics events. Each test uses the GameTestBase helpers (register, startMain, idle,
 * idleUntil, server, app, email). Results are checked through user data, started intents, the
 * queries the test server recorded and the events logged to Flurry and Firebase. Activities opened
 * through a static start method are picked up with started() and then built with that intent, so
 * the start call must come first.
 */
package com.zalrotro.schoolboy.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.zalrotro.schoolboy.GameTestBase;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.api.UserModel;
import com.zalrotro.schoolboy.model.GCMListenerService;
import com.zalrotro.schoolboy.model.InstanceIDListenerService;
import com.zalrotro.schoolboy.model.SBOurAds;
import com.zalrotro.schoolboy.model.UserDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OtherEntriesTest extends GameTestBase {

    /**
     * Pops the next intent the application recorded as started; each call consumes one, so calling
     * it before the matching start returns null or an older intent.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void ourAdsImageOpensLinkAndCloseStoresLater() {
        register();
        UserDataManager dm = app.getUserDataManager();
        String link = "https://ads.example/app";
        // The icon URL reuses the test server's address with /img/ad.png in place of /api, so the
        // ad image is fetched from that same server.
        String icon = server.endpoint().replace("/api", "/img/ad.png");
        // The JSON is keyed "ads-fs" and carries the link as redirect_link, which is the value the
        // later assertions look for.
        SBOurAds ads = new Gson().fromJson("{\"ads-fs\":{\"app_id\":\"7\",\"icon_id\":\"3\",\"redirect_link\":\""
                + link + "\",\"icon_link\":\"" + icon + "\"}}", SBOurAds.class);

        OurAdsActivity.start(app, ads);
        OurAdsActivity a = Robolectric.buildActivity(OurAdsActivity.class, started()).setup().get();
        // Tapping the image records the link as shown, starts an intent whose data is the link,
        // finishes the activity, and leaves the "later" value empty.
        a.findViewById(R.id.activity_our_ads_image).performClick();
        assertEquals(link, dm.getOurShowAds());
        assertEquals(link, shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
        assertEquals("", dm.getOurLaterAds());

        // The same ads are started a second time; closing instead of tapping stores the link as
        // "later" and still finishes.
        OurAdsActivity.start(app, ads);
        OurAdsActivity b = Robolectric.buildActivity(OurAdsActivity.class, started()).setup().get();
        b.findViewById(R.id.activity_our_ads_close).performClick();
        assertEquals(link, dm.getOurLaterAds());
        assertTrue(b.isFinishing());
    }

    @Test
    public void userActivityShowsThatPlayerWithoutButtons() {
        register();
        UserModel user = new UserModel();
        // These profile values pick the drawables checked below: for example girl
        // "partner_premium_4" becomes screen_partner_premium_4 and impress "impress_3" becomes
        // screen_impress_3.
        user.setLevel(7);
        user.setImpress("impress_3");
        user.setGirl("partner_premium_4");
        user.setTransport("transport_2");
        user.setGadget("device_3");
        UserActivity.start(app, user);
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class, started()).setup();
        UserActivity a = controller.get();
        // Lets the embedded fragment's posted work run before its views are read.
        idle();
        String title = ((TextView) a.findViewById(R.id.activity_user_title)).getText().toString();
        // The title is the activity_user_level format filled with level 7.
        assertEquals(String.format(a.getString(R.string.activity_user_level), 7), title);
        View home = a.findViewById(R.id.activity_user_fragment);
        ImageView girl = (ImageView) home.findViewById(R.id.girl);
        assertEquals(R.drawable.screen_partner_premium_4, shadowOf(girl.getDrawable()).getCreatedFromResId());
        ImageView hero = (ImageView) home.findViewById(R.id.hero);
        assertEquals(R.drawable.screen_impress_3, shadowOf(hero.getDrawable()).getCreatedFromResId());
        // All seven action buttons of the embedded home screen must be GONE on this view-only
        // profile.
        for (int id : new int[]{R.id.suit_button, R.id.girl_button, R.id.car_button, R.id.gadget_button,
                R.id.safe_button, R.id.selfi_button, R.id.crisis_button}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
        // Recreated, as on rotation, it keeps the one restored profile.
        controller.recreate();
        // Exactly one HomeFragment after recreate shows that the restored fragment is reused
        // rather than joined by a new one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).count());
    }

    @Test
    public void feedbackSendsTextWithRateShakesEmptyAndReportsCancel() {
        MainActivity a = startMain().get();
        // The "4" given to newInstance comes back as the "stars" field of the feedback query.
        FeedbackDialog.newInstance("4").show(a.getSupportFragmentManager(), "fb");
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fb");
        EditText text = (EditText) d.getView().findViewById(R.id.dialog_feedback_text);
        // Sending with an empty field shakes the text (an animation is set), keeps the dialog open
        // and sends nothing.
        d.getView().findViewById(R.id.dialog_feedback_send).performClick();
        assertNotNull(text.getAnimation());
        assertTrue(d.isAdded());
        assertNull(server.lastQuery(email, "feedback"));
        text.setText("Nice game");
        d.getView().findViewById(R.id.dialog_feedback_send).performClick();
        // The query goes out asynchronously, so the test waits until the server has recorded it.
        assertTrue(idleUntil(() -> server.lastQuery(email, "feedback") != null));
        assertEquals("4", server.lastQuery(email, "feedback").get("stars"));
        assertFalse(d.isAdded());

        // A second dialog gets its own tag and star value "2", so its query can be told apart from
        // the first.
        FeedbackDialog.newInstance("2").show(a.getSupportFragmentManager(), "fb2");
        idle();
        DialogFragment c = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fb2");
        c.getView().findViewById(R.id.dialog_feedback_cancel).performClick();
        // Cancel still sends feedback with the dialog's star value, so the test waits for a query
        // whose stars are "2".
        assertTrue(idleUntil(() -> "2".equals(server.lastQuery(email, "feedback").get("stars"))));
        List<FlurryAgent.Event> events = FlurryAgent.getLoggedEvents();
        assertEquals("eRateApp_FEEDBACK_STARS_CANCEL", events.get(events.size() - 1).name);
    }

    @Test
    public void pushAlertShowsNotificationAndTokenRefreshIsSent() {
        register();
        GCMListenerService service = Robolectric.setupService(GCMListenerService.class);
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Map<String, String> data = new HashMap<>();
        data.put("title", "News");
        data.put("text", "Come back");
        // A message without an "alert" key posts no notification.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, nm.size());

        data.put("alert", "true");
        // With alert set to "true" a notification is posted under id 2, and tapping it opens
        // MainActivity with the referrer extra.
        service.onMessageReceived(new RemoteMessage(data));
        Notification n = nm.getNotification(2);
        assertEquals("News", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("eRecieveRemoteNotification_OPEN_APP", tap.getStringExtra("REFERER_PARAM"));

        // Adding a link puts it into the tap intent's data; the post reuses id 2, so the earlier
        // notification is replaced and the count stays 1.
        data.put("link", "https://news.example/1");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals("https://news.example/1", shadowOf(nm.getNotification(2).contentIntent).getSavedIntent().getDataString());
        assertEquals(1, nm.size());

        // A token refresh sends the current instance token to the server as gcm_token.
        Robolectric.setupService(InstanceIDListenerService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.lastQuery(email, "gcm_token").get("gcm_token"));
    }

    @Test
    public void loggerAddsGameStateKeysOnceManagersExist() {
        Map<String, String> params = new HashMap<>();
        params.put("itemId", "x");
        // The caller puts its own "coins" value into the map, to show that the sent copy overrides
        // it while the caller's map is left as given.
        params.put("coins", "caller");
        Logger.logEvent("eTest_BEFORE", params);
        List<FlurryAgent.Event> flurry = FlurryAgent.getLoggedEvents();
        // Before register there are no managers, so the params reach Flurry unchanged.
        assertEquals(params, flurry.get(flurry.size() - 1).params);

        register();
        UserDataManager dm = app.getUserDataManager();
        // Rubles and gold get distinct values so each can be found in the sent params.
        dm.getRubParam().setValue(321);
        dm.getGoldParam().setValue(12);
        Logger.logEvent("eTest_AFTER", params);
        flurry = FlurryAgent.getLoggedEvents();
        Map<String, String> sent = flurry.get(flurry.size() - 1).params;
        assertEquals("x", sent.get("itemId"));
        // After register the sent map gains rubles, coins, level and moves, taken from the user
        // data and game managers.
        assertEquals("321", sent.get("rubles"));
        assertEquals("12", sent.get("coins"));
        assertEquals(String.valueOf(app.getGameManager().getCurrentLevel().getLevel()), sent.get("level"));
        assertEquals(String.valueOf(dm.getStepsParam().getValue()), sent.get("moves"));
        assertEquals("caller", params.get("coins"));
        // Firebase gets the same event name, with the params carried as a bundle.
        List<FirebaseAnalytics.Event> firebase = FirebaseAnalytics.getLoggedEvents();
        FirebaseAnalytics.Event last = firebase.get(firebase.size() - 1);
        assertEquals("eTest_AFTER", last.name);
        assertEquals("321", last.params.getString("rubles"));
    }
}
