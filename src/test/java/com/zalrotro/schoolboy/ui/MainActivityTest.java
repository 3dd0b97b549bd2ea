/*
 * Robolectric tests of MainActivity's start-up state and back navigation. The first seeds player
 * values, checks the status bar, badges and start page, then changes data and posts UpdateUiEvent
 * to confirm the bar refreshes. The second launches with a referer extra and a rating-host URI,
 * checks that the referer is logged to analytics and that the ratings page opens, then walks the
 * order in which Back closes the crisis overlay, the new-level overlay, leaves page 0 for the
 * profile page and finally finishes.
 */
package com.zalrotro.schoolboy.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalrotro.schoolboy.GameTestBase;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.SBLevel;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.ui.events.NewLevelEvent;
import com.zalrotro.schoolboy.ui.events.StartCrisisEvent;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.DecimalFormatSymbols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends GameTestBase {

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Checks a progress bar's max and progress together, since the XP bar shows progress within a
     * level span and not the total.
     */
    private static void assertBar(MainActivity a, int id, long max, long progress) {
        ProgressBar bar = (ProgressBar) a.findViewById(id);
        assertEquals(max, bar.getMax());
        assertEquals(progress, bar.getProgress());
    }

    private static int visibility(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Opens on the profile page; the status bar shows the player's data and follows UpdateUiEvent. */
    @Test
    public void opensOnProfileWithStatusBarFromPlayerData() {
        register();
        UserDataManager user = app.getUserDataManager();
        SBLevel[] levels = app.getRules().getLevels();
        // XP is set 5 past the level-1 threshold, so the level text shows levels[1] and the XP bar
        // spans from that threshold to the next one; with thresholds 100 and 250 the bar would
        // read 5 of 150.
        user.getXpParam().setValue(levels[1].getXp() + 5);
        user.getHealthParam().setMaxValue(90);
        user.getHealthParam().setValue(37);
        user.getMoodParam().setValue(11);
        user.getStudyParam().setMaxValue(70);
        user.getStudyParam().setValue(64);
        user.getRubParam().setValue(1234567);
        user.getGoldParam().setValue(42);
        user.getStepsParam().setValue(123);
        // Only "joy" is marked new, so only the mood tab badge shows and the health, study and job
        // badges stay hidden.
        user.getNewSubCategories().addParam("joy");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MainActivity.ACCOUNT_KEY, email)).setup().get();
        idle();

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_screen);
        assertEquals(MainActivity.PROFILE_PAGE, pager.getCurrentItem());
        assertTrue(CodeUtils.getCurrentPage(pager, main.getSupportFragmentManager()) instanceof HomeFragment);
        assertEquals(String.valueOf(levels[1].getLevel()), text(main, R.id.text_level));
        assertBar(main, R.id.progress_xp, levels[2].getXp() - levels[1].getXp(), 5);
        assertBar(main, R.id.progress_health, 90, 37);
        assertBar(main, R.id.progress_mood, user.getMoodParam().getMaxValue(), 11);
        assertBar(main, R.id.progress_study, 70, 64);
        // Rubles are shown with digit groups split by spaces, so 1234567 appears as "1 234 567".
        assertEquals("1 234 567", text(main, R.id.text_ruble));
        assertEquals("42", text(main, R.id.text_gold));
        assertEquals("123", text(main, R.id.text_steps));
        // With no safe days the safe icon is hidden.
        assertEquals(View.GONE, visibility(main, R.id.safe_icon));
        assertEquals(View.VISIBLE, visibility(main, R.id.new_mood_tab));
        assertEquals(View.GONE, visibility(main, R.id.new_health_tab));
        assertEquals(View.GONE, visibility(main, R.id.new_study_tab));
        assertEquals(View.GONE, visibility(main, R.id.new_job_tab));

        // These changes reach the screen only after UpdateUiEvent: infinite steps appear as the
        // locale's infinity symbol, three safe days show the safe icon, and "business" shows the
        // job badge.
        user.getStepsParam().setInfinity();
        user.plusDaysToSafe(3);
        user.getNewSubCategories().addParam("business");
        EventBus.getDefault().post(new UpdateUiEvent());
        idle();
        assertEquals(DecimalFormatSymbols.getInstance().getInfinity(), text(main, R.id.text_steps));
        assertEquals(View.VISIBLE, visibility(main, R.id.safe_icon));
        assertEquals(View.VISIBLE, visibility(main, R.id.new_job_tab));
    }

    /** Referer logged, rating_host URI opens ratings; Back: crisis, new level, profile page, exit. */
    @Test
    public void intentOpensRatingsAndBackGoesOverlaysProfileExit() {
        register();
        // Only events logged after this count are searched, so events from registration cannot
        // match.
        int logged = FirebaseAnalytics.getLoggedEvents().size();
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.ACCOUNT_KEY, email)
                .putExtra(MainActivity.REFERER_PARAM, "ref_campaign_7")
                .setData(Uri.parse("schoolboy://" + app.getString(R.string.rating_host)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        boolean found = false;
        // The referer value itself is logged as an event name.
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getLoggedEvents().subList(logged, FirebaseAnalytics.getLoggedEvents().size())) {
            found |= e.name.equals("ref_campaign_7");
        }
        assertTrue(found);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_screen);
        // The rating-host URI makes the activity open on page 0 with RatingsTabFragment instead of
        // the profile page.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(CodeUtils.getCurrentPage(pager, main.getSupportFragmentManager()) instanceof RatingsTabFragment);

        // Both overlays are added as the events are delivered on the main thread.
        EventBus.getDefault().post(new NewLevelEvent());
        // The crisis is posted after the new level, so it sits on top and is the first overlay
        // Back removes.
        EventBus.getDefault().post(new StartCrisisEvent(false));
        assertNotNull(main.findViewById(R.id.layout_crisis));
        main.onBackPressed();
        assertNull(main.findViewById(R.id.layout_crisis));
        assertNotNull(main.findViewById(R.id.new_level_layout));
        // A second Back neither removes the new-level overlay at once nor changes the page; the
        // overlay goes away later, which idleUntil waits for.
        main.onBackPressed();
        assertNotNull(main.findViewById(R.id.new_level_layout));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(idleUntil(() -> main.findViewById(R.id.new_level_layout) == null));
        // With no overlays left, Back from page 0 returns to the profile page without finishing,
        // and one more Back finishes the activity.
        main.onBackPressed();
        assertEquals(MainActivity.PROFILE_PAGE, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
