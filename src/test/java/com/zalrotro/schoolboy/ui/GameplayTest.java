/*
 * Drives MainActivity as a player does and checks what each step sets off: parameters, dialogs,
 * overlays, hints, server queries, alarms and sounds. It runs on a tall screen qualifier. open()
 * starts the screen, caches the managers, pushes random events out of reach and waits out the
 * start bonus. tap() turns the pager, finds a cell by action name and taps it, then idles until
 * the day changes. The fragment helpers search the whole fragment tree, confirm() accepts the
 * latest AlertDialog, and Probe records from inside event handlers whether an overlay was attached
 * before it faded out.
 */
package com.zalrotro.schoolboy.ui;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fyber.requesters.RewardedVideoRequester;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalrotro.schoolboy.GameTestBase;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.GameManager;
import com.zalrotro.schoolboy.model.SBConfig;
import com.zalrotro.schoolboy.model.SBEvent;
import com.zalrotro.schoolboy.model.SBHint;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.ui.events.ShowHint;
import com.zalrotro.schoolboy.ui.widget.NewLevelLayout;

import com.zalrotro.schoolboy.ui.events.FinishCrisisEvent;
import com.zalrotro.schoolboy.ui.events.NewLevelEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import run.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taking actions on the main screen and what a step sets off. */
@org.robolectric.annotation.Config(qualifiers = "w400dp-h3000dp")
public class GameplayTest extends GameTestBase {
    /** Whether a view was on screen right after MainActivity handled an event (overlays fade out). */
    public static class Probe {
        final View root;
        final int id;
        boolean seen;
        View view;

        Probe(View root, int id) {
            this.root = root;
            this.id = id;
            EventBus.getDefault().register(this);
        }

        /**
         * Priority -1 makes EventBus call this after subscribers with the default priority 0, so
         * the screen's own handler has already run.
         */
        @Subscribe(priority = -1)
        public void on(NewLevelEvent e) {
            // The view is kept so levelUp can walk up to its layout after the overlay has been
            // detached.
            view = root.findViewById(id);
            // |= keeps seen true once the view has been found, even if a later event finds none.
            seen |= view != null;
        }

        @Subscribe(priority = -1)
        public void on(FinishCrisisEvent e) {
            seen |= root.findViewById(id) != null;
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private UserDataManager data;
    private GameManager gm;
    /**
     * Baseline for the gold checks, read after the start bonus wait.
     */
    private long gold;

    private void open() {
        controller = startMain();
        main = controller.get();
        data = app.getUserDataManager();
        gm = app.getGameManager();
        for (SBEvent e : app.getRules().getEvents()) {
            e.setDaysToExecute(1000); // no random event in between; the events test makes its own due
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the start bonus fades out
        gold = data.getGoldParam().getValue();
    }

    private void page(int page) {
        ((ViewPager) main.findViewById(R.id.pager_screen)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Shows pager page `page`, taps the cell of action `name` and waits out its animation. */
    private void tap(int page, String name) {
        page(page);
        try {
            Thread.sleep(450); // cells ignore a tap within 400 ms (wall clock) of the last one
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // A step advances the day, so the day change shows the tap was handled.
        long day = data.getDayParam().getValue();
        find(main.getWindow().getDecorView(), name).getClickable().performClick();
        // At most 30 × 100 ms = 3 s of looper time; a tap that takes no step, such as equipping an
        // item or a blocked action, waits the full 3 s.
        for (int i = 0; i < 30 && data.getDayParam().getValue() == day; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Drains whatever is still queued after the day change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a cell showing action name. Inside a RecyclerView it checks only
     * attached children, assumes each is an ActionCellAdapter.Holder and does not go deeper; it
     * returns null when no attached cell matches.
     */
    static ActionCellAdapter.Holder find(View v, String name) {
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;

            for (int i = 0; i < rv.getChildCount(); i++) {
                ActionCellAdapter.Holder h = (ActionCellAdapter.Holder) rv.getChildViewHolder(rv.getChildAt(i));
                if (name.equals(h.getAction().getName())) {
                    return h;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ActionCellAdapter.Holder h = find(((ViewGroup) v).getChildAt(i), name);
                if (h != null) {
                    return h;
                }
            }
        }
        return null;
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private <T extends Fragment> T fragment(List<Fragment> list, Class<T> type, String title) {
        // A null list counts as empty. A fragment matches on type, an existing view and, when
        // title is given, its premium title text; otherwise the child fragments of added fragments
        // are searched.
        for (Fragment f : list == null ? new ArrayList<Fragment>() : list) {
            if (f != null && type.isInstance(f) && f.getView() != null && (title == null || title.equals(((TextView) f.getView().findViewById(R.id.premium_action_fragment_title)).getText().toString()))) {
                return type.cast(f);
            }
            T child = f != null && f.isAdded() ? fragment(f.getChildFragmentManager().getFragments(), type, title) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        return fragment(main.getSupportFragmentManager().getFragments(), type, null);
    }

    /** The bundled config with the crisis starting on every step from level 1 after `idle` steps. */
    private SBConfig crisisConfig(int idle) {
        JsonObject c = new Gson().fromJson(new InputStreamReader(app.getResources().openRawResource(R.raw.config)), JsonObject.class);
        JsonObject crisis = c.getAsJsonObject("crisis");
        // A chance of 100 and access level 1 let the crisis start on the first step once the idle
        // steps have run out.
        crisis.addProperty("chance", 100);
        crisis.addProperty("access_level", 1);
        crisis.addProperty("idle_steps", idle);
        return new Gson().fromJson(c, SBConfig.class);
    }

    @Test
    public void tapTakesStepOrEquipsOwnedItem() throws Exception {
        open();
        data.getMoodParam().setValue(50);
        data.getDayParam().setValue(4);
        // Owning business_1 with an action date of 0 makes this step pay its income.
        data.getBusiness().addParam("business_1");
        data.addActionDate("business_1", 0);
        long rub = data.getRubParam().getValue(), steps = data.getStepsParam().getValue();
        tap(3, "joy_1");
        assertEquals(5, data.getDayParam().getValue());
        assertEquals(steps - 1, data.getStepsParam().getValue());
        long mood = data.getMoodParam().getValue(), income = data.getRubParam().getValue() - rub;
        // Mood rises by 10 to 15 from 50, and the business pays 40 to 60 rubles.
        assertTrue(mood + "", mood >= 60 && mood <= 65);
        assertTrue(income + "", income >= 40 && income <= 60);
        assertEquals(String.valueOf(steps - 1), ((TextView) main.findViewById(R.id.text_steps)).getText().toString());

        // Equips impress_2 first, so tapping impress_1 swaps the clothes.
        gm.updateSingletonUserData(gm.findAction("impress_2"));
        tap(8, "impress_1");
        assertEquals("impress_1", data.getClothe().getLast());
        // Switching clothes takes no step, so the day stays at 5.
        assertEquals(5, data.getDayParam().getValue());

        // A cell bound to another action while its tap animation runs still takes the tapped step.
        page(3);
        Thread.sleep(450);
        ActionCellAdapter.Holder cell = find(main.getWindow().getDecorView(), "joy_1");
        cell.getClickable().performClick();
        // Runs looper tasks one at a time until the inactive overlay shows the animation is under
        // way.
        while (cell.getInactive().getVisibility() != View.VISIBLE) {   // the tap animation runs
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ((ActionCellAdapter) ((RecyclerView) cell.itemView.getParent()).getAdapter()).onBindViewHolder(cell, gm.findAction("joy_4"));
        // The step taken is still joy_1's, so the day moves from 5 to 6.
        assertEquals(6, data.getDayParam().getValue());
    }

    @Test
    public void blockedActionListsNeeds() {
        open();
        tap(4, "business_2");
        NeedParamsDialog d = fragment(NeedParamsDialog.class);
        View v = d.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.need_param_layout_money).getVisibility());
        // business_2 needs money, one item and a level.
        assertEquals(1, ((ViewGroup) v.findViewById(R.id.need_param_layout_items)).getChildCount());
        v.findViewById(R.id.need_param_layout_level).performClick();
        idle();
        confirm();
        // Buying the level costs 35 gold and records the unlock.
        assertEquals(gold - 7 * 5, data.getGoldParam().getValue());
        assertTrue(data.isUnlockItem("business_2"));

        tap(4, "business_2");
        v = fragment(NeedParamsDialog.class).getView();
        // The unlocked level drops out of the list; the money button then sets rubles to 5200.
        assertEquals(View.GONE, v.findViewById(R.id.need_param_layout_level).getVisibility());
        v.findViewById(R.id.need_param_layout_money_button).findViewById(R.id.cell_action_clickable).performClick();
        idle();
        confirm();
        assertEquals(200 + 5000, data.getRubParam().getValue());

        tap(4, "business_2");
        v = fragment(NeedParamsDialog.class).getView();
        assertEquals(View.GONE, v.findViewById(R.id.need_param_layout_money).getVisibility());
        // The only need left is the item; tapping its cell turns the pager to page 6.
        v.findViewById(R.id.need_param_layout_items).findViewById(R.id.cell_action_clickable).performClick();
        idle();
        assertEquals(6, ((ViewPager) main.findViewById(R.id.pager_screen)).getCurrentItem());
    }

    @Test
    public void premiumBuySetAndHide() {
        open();
        page(5);
        String second = gm.findAction("partner_premium_2").getTitle();
        buy(second);
        confirm();
        assertTrue(data.getGirl().containsLast("partner_premium_2"));
        // Buying a premium costs 50 gold but takes no step, so the day stays at 1, and its buy
        // button hides.
        assertEquals(gold - 50, data.getGoldParam().getValue());
        assertEquals(1, data.getDayParam().getValue());
        assertEquals(View.GONE, buy(second).getVisibility());

        buy(gm.findAction("partner_premium_1").getTitle());
        confirm();
        assertTrue(data.getGirl().containsLast("partner_premium_1"));
        // With another premium bought, the first one's button reads as the set label; setting it
        // takes a step, to day 2.
        View set = buy(second);
        assertEquals(main.getString(R.string.premium_set), ((TextView) set).getText().toString());
        set.performClick();
        idle();
        assertTrue(data.getGirl().containsLast("partner_premium_2"));
        assertEquals(2, data.getDayParam().getValue());
        assertEquals(View.GONE, buy(second).getVisibility());
    }

    private View buy(String title) {
        View b = fragment(main.getSupportFragmentManager().getFragments(), PremiumActionFragment.class, title)
                .getView().findViewById(R.id.premium_action_fragment_buy);
        // Taps only a visible button that is not the set label, so the helper can also just read
        // the button's state.
        if (b.getVisibility() == View.VISIBLE && !main.getString(R.string.premium_set).equals(((TextView) b).getText().toString())) {
            b.performClick();
            idle();
        }
        return b;
    }

    @Test
    public void noStepsOpensStepsDialog() {
        open();
        data.getGoldParam().setValue(1000);
        // One step left: the first tap uses it, and the second opens StepsDialog.
        data.getStepsParam().setValue(1);
        tap(1, "food_1");
        tap(1, "food_1");
        View ads = fragment(StepsDialog.class).getView().findViewById(R.id.dialog_steps_ads);
        assertEquals(View.VISIBLE, ads.getVisibility());
        ads.performClick();
        Intent video = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RewardedVideoRequester.ACTION_SHOW_VIDEO, video.getAction());
        // A finished rewarded video gives 30 steps.
        shadowOf(main).receiveResult(video, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(RewardedVideoRequester.EXTRA_ENGAGEMENT_STATUS, RewardedVideoRequester.STATUS_FINISHED));
        assertEquals(30, data.getStepsParam().getValue());

        data.getStepsParam().setValue(0);
        tap(1, "food_1");
        ((ViewGroup) fragment(StepsDialog.class).getView().findViewById(R.id.dialog_steps_content)).getChildAt(2).performClick();
        idle();
        confirm();
        assertEquals(100, data.getStepsParam().getValue());
        assertEquals(980, data.getGoldParam().getValue());

        data.getStepsParam().setValue(0);
        tap(1, "food_1");
        ((ViewGroup) fragment(StepsDialog.class).getView().findViewById(R.id.dialog_steps_content)).getChildAt(3).performClick();
        idle();
        confirm();
        assertTrue(data.getStepsParam().isInfinity());
    }

    @Test
    public void eventsAndHints() {
        open();
        data.getXpParam().setValue(60);
        data.getBusiness().addParam("business_1");
        data.getGadget().addParam("business_totem");
        for (SBEvent e : app.getRules().getEvents()) {
            // Only the tax event is due, at once; all others are pushed out.
            e.setDaysToExecute("event_tax".equals(e.getName()) ? 0 : 1000);
        }
        tap(3, "joy_1");
        // While the totem gadget is held, the tax step leaves business_1 owned.
        assertTrue(data.contains("business_1"));
        data.getGadget().remove("business_totem");
        long rub = data.getRubParam().getValue();
        tap(3, "joy_1");
        // Without the totem the tax removes the business and takes rubles.
        assertFalse(data.contains("business_1"));
        assertTrue(data.getRubParam().getValue() < rub);
        // The tax event is read by its position, 5, in the rules array.
        SBEvent tax = app.getRules().getEvents()[5];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Host.texts(main).contains(tax.getTitle()));

        SBHint gyro = null;
        for (SBHint h : app.getRules().getHints()) {
            // Keeps the last hint named premium_gyro; null if there is none.
            gyro = "premium_gyro".equals(h.getName()) ? h : gyro;
        }
        EventBus.getDefault().post(new ShowHint(gyro));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // queued behind the event's crouton
        View hint = main.findViewById(R.id.hint_layout_description);
        assertEquals(gyro.getMessage(), ((TextView) hint).getText().toString());
        // Walks up from the description to the ancestor that has the click listener.
        while (!hint.hasOnClickListeners()) {
            hint = (View) hint.getParent();
        }
        hint.performClick();
        idle();
        // Tapping the hint turns the pager to page 7.
        assertEquals(7, ((ViewPager) main.findViewById(R.id.pager_screen)).getCurrentItem());
    }

    @Test
    public void levelUp() throws Exception {
        open();
        // 20 XP, so the joy_1 step reaches level 2.
        data.getXpParam().setValue(20);
        data.getHealthParam().setValue(40);
        Probe overlay = new Probe(main.findViewById(R.id.root_layout), R.id.new_level_sharing_button);
        tap(3, "joy_1");
        assertTrue(overlay.seen);
        View layout = overlay.view;
        while (!(layout instanceof NewLevelLayout)) layout = (View) layout.getParent();
        assertNull(layout.getParent());   // faded out and gone, its rays stopped then, not 10 min later
        // Reads the layout's private animator by reflection; a fraction below 1 means its rays
        // were stopped early.
        assertTrue(((ValueAnimator) field(layout, "valueAnimator")).getAnimatedFraction() < 1);
        assertTrue(data.getNewActions().contains("partner_1"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_study_tab).getVisibility());
        // The level-up restores health to 100, gives 5 gold and reports level 2 to the server.
        assertEquals(100, data.getHealthParam().getValue());
        assertEquals(gold + 5, data.getGoldParam().getValue());
        assertTrue(idleUntil(() -> server.lastQuery(email, "progress") != null));
        assertEquals("2", server.lastQuery(email, "progress").get("level"));
    }

    @Test
    public void deathWarningAndOverlay() throws Exception {
        open();
        data.getHealthParam().setValue(0);
        tap(4, "profit_1");
        long min = Math.min(data.getHealthParam().getValue(), Math.min(data.getStudyParam().getValue(), data.getMoodParam().getValue()));
        // The step leaves the lowest of health, study and mood between -6 and -1.
        assertTrue(min < 0 && min >= -6);
        // The die_notification format is filled with 7 plus that minimum, so -2 gives 5.
        assertEquals(String.format(main.getString(R.string.die_notification), 7 + min), ShadowToast.getTextOfLatestToast());
        View root = main.findViewById(R.id.root_layout);
        // Any touch on the root cancels the warning toast.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

        // Health -6 plus this step reaches the death overlay.
        data.getHealthParam().setValue(-6);
        data.getRubParam().setValue(1000);
        data.getBusiness().addParam("business_1");
        tap(4, "profit_1");
        assertNotNull(main.findViewById(R.id.die_layout_content));
        long rub = data.getRubParam().getValue();
        main.findViewById(R.id.die_layout_loss).performClick();
        idle();
        long left = data.getRubParam().getValue();
        // Taking the loss keeps between a tenth and four tenths of the rubles (+1 for rounding),
        // clears the businesses and restores health.
        assertTrue(left + " of " + rub, left >= rub / 10 && left <= rub * 4 / 10 + 1);
        assertTrue(data.getBusiness().getSet().isEmpty());
        assertEquals(100, data.getHealthParam().getValue());
        assertNull(main.findViewById(R.id.die_layout_content));

        data.getHealthParam().setValue(-6);
        tap(4, "profit_1");
        ((ViewGroup) main.findViewById(R.id.die_layout_item_container)).getChildAt(0).performClick();
        idle();
        confirm();
        assertEquals(100, data.getHealthParam().getValue());
        assertTrue(data.getGoldParam().getValue() < gold);
        assertNull(main.findViewById(R.id.die_layout_content));
    }

    @Test
    public void crisis() throws Exception {
        open();
        // The fetched config is stored after it arrives, so the crisis config is set only
        // afterwards, or the fetch would replace it.
        assertTrue(idleUntil(() -> server.lastQuery(email, "config") != null));
        idle(); // the fetched config is stored first
        data.setConfig(crisisConfig(60));
        tap(3, "joy_1");
        assertEquals(30, data.getCrisisDays());
        View crisis = main.findViewById(R.id.layout_crisis);
        assertTrue(Host.texts(main).contains(gm.findAction("partner_premium_4").getTitle()));
        assertTrue(Host.texts(main).contains("Закончить кризис"));
        // Reads the private media player by reflection; the crisis plays crisis1.
        assertEquals(R.raw.crisis1, shadowOf((android.media.MediaPlayer) field(app.getGameSounds(), "mediaPlayer")).getSourceResId());
        ((ViewGroup) crisis.getParent()).removeView(crisis);
        page(MainActivity.PROFILE_PAGE);
        main.findViewById(R.id.crisis_button).performClick();
        idle();
        assertNotNull(main.findViewById(R.id.layout_crisis));

        // One crisis day left, so the next step ends it, and the idle count is reset to the 60
        // from the config.
        data.setCrisisDays(1);
        Probe end = new Probe(main.findViewById(R.id.root_layout), R.id.layout_crisis_end);
        tap(3, "joy_1");
        assertTrue(end.seen);
        assertFalse(data.isCrisisEnable());
        assertEquals(60, data.getCrisisIdleDays());
    }

    @Test
    public void finishAndRestart() {
        open();
        // XP at the level 80 value, so this step finishes the game.
        data.getXpParam().setValue(gm.getLevelXp(80));
        data.getGirl().addParam("partner_premium_3");
        data.getStepsParam().setInfinity();
        data.blockAds();
        tap(3, "joy_1");
        assertNotNull(main.findViewById(R.id.finish_game_layout_root));
        main.findViewById(R.id.finish_game_layout_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends with the player's referral.
        assertTrue(text, text.endsWith(data.getRef()));

        main.findViewById(R.id.finish_game_layout_again).performClick();
        idle();
        assertEquals(EnterNameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Restarting resets XP but keeps the premium item, infinite mood and steps, and the ad
        // block.
        assertEquals(0, data.getXpParam().getValue());
        assertTrue(data.contains("partner_premium_3"));
        assertTrue(data.getMoodParam().isInfinity());
        assertTrue(data.getStepsParam().isInfinity());
        assertTrue(data.isAdsBlock());
    }

    @Test
    public void stepsComeBack() throws Exception {
        register();
        data = app.getUserDataManager();
        data.getStepsParam().setValue(100);
        // Closing time 100 s ago gives back 2 steps on launch: 100 becomes 102.
        data.setAppClosingTime(System.currentTimeMillis() - 100000);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.ACCOUNT_KEY, email)).setup();
        idle();
        assertEquals(102, data.getStepsParam().getValue());
        // Pausing and stopping schedules an alarm; firing it posts notification 1.
        controller.pause().stop();
        PendingIntent alarm = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation;
        assertNotNull(alarm);
        alarm.send(app, 0, null);
        idle();
        assertNotNull(shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getNotification(1));
    }

    @Test
    public void soundsFollowSettings() throws Exception {
        open();
        Object pool = field(app.getGameSounds(), "soundPool");
        // The music flag controls the tap sound from tab clicks.
        data.setMusic(false);
        main.findViewById(R.id.health_tab).performClick();
        assertFalse(shadowOf((android.media.SoundPool) pool).wasResourcePlayed(R.raw.tap));
        data.setMusic(true);
        main.findViewById(R.id.health_tab).performClick();
        assertTrue(shadowOf((android.media.SoundPool) pool).wasResourcePlayed(R.raw.tap));

        assertNotNull(field(app.getGameSounds(), "mediaPlayer"));
        // Background music off releases the player on resume; turned on again during a crisis, it
        // plays crisis1.
        data.setBackMusic(false);
        controller.pause().resume();
        assertNull(field(app.getGameSounds(), "mediaPlayer"));
        data.setBackMusic(true);
        data.setCrisisDays(5);
        controller.pause().resume();
        assertEquals(R.raw.crisis1, shadowOf((android.media.MediaPlayer) field(app.getGameSounds(), "mediaPlayer")).getSourceResId());
    }
}
