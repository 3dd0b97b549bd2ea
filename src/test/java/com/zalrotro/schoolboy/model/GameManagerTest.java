/*
 * Checks the rules GameManager applies on a step, on money changes, on level lookup, on random
 * values, on death and on crises. Each check sets the singleton UserDataManager parameters
 * directly, calls GameManager and asserts on the parameters or on the events it posted. start()
 * rebuilds the singletons for the test account, registers the catch-all subscriber and pushes
 * every random event 1000 days out, so no event fires during the steps. The two helpers put the XP
 * just past a level threshold and measure the XP one step adds.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalrotro.schoolboy.GameTestBase;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.ui.events.AlertDieEvent;
import com.zalrotro.schoolboy.ui.events.DieEvent;
import com.zalrotro.schoolboy.ui.events.ShowHint;
import com.zalrotro.schoolboy.ui.events.StartCrisisEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules GameManager applies on each step. */
public class GameManagerTest extends GameTestBase {
    private UserDataManager data;
    private GameManager gm;
    private final List<Object> events = new ArrayList<>();

    /**
     * Catch-all subscriber that records every posted event in order; deathThresholds relies on
     * both the count and the order.
     */
    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    @Before
    public void start() {
        app.initSingletons(email);
        data = app.getUserDataManager();
        gm = app.getGameManager();
        EventBus.getDefault().register(this);
        // The events come from the shared rules, so their countdowns are reset before every test.
        for (SBEvent e : app.getRules().getEvents()) {
            e.setDaysToExecute(1000);
        }
    }

    private void atLevel(int level) {
        // One above the level's XP value, so the lookup lands on that level and not on the one
        // below.
        data.getXpParam().setValue(gm.getLevelXp(level) + 1);
    }

    /**
     * Fails the test if step reports that no step was taken, and returns the XP change, which can
     * be negative.
     */
    private long xpAfter(String action) {
        long xp = data.getXpParam().getValue();
        assertTrue(gm.step(gm.findAction(action)));
        return data.getXpParam().getValue() - xp;
    }

    @Test
    public void chanceWithAndWithoutAccessLevel() {
        atLevel(47);
        assertEquals(1, xpAfter("duty_1"));   // 90 - 2 x (47 - 1) < 0: always the negative params
        // Unlock level 2 for duty_1, so its chance is computed against that level instead of the
        // access level.
        data.putUnlockItem("duty_1", 2);
        assertEquals(3, xpAfter("duty_1"));   // the unlock level replaces the access level: chance 0 succeeds
        assertEquals(2, xpAfter("joy_1"));    // a chance without the access level ignores the level
        // 1000 gold covers the premium item applied below.
        data.getGoldParam().setValue(1000);
        atLevel(15);
        gm.updateSingletonUserData(gm.findAction("transport_premium_2"));
        // The expected 19 is 16 base XP plus 20 percent of it, with integer division turning 3.2
        // into 3.
        assertEquals(16 + 16 * 20 / 100, xpAfter("food_4"));   // item increases boost positive outcomes
        assertEquals(16 + 16 * 20 / 100, xpAfter("food_4"));   // and do not pile up from step to step
    }

    @Test
    public void percentAndInfinityParams() {
        data.getGoldParam().setValue(1000);
        // Raises the health maximum to 120 but leaves the current value at 100.
        gm.step(gm.findAction("impress_premium_1"));
        assertEquals(120, data.getHealthParam().getMaxValue());
        assertEquals(100, data.getHealthParam().getValue());
        gm.step(gm.findAction("partner_premium_3"));
        assertTrue(data.getMoodParam().isInfinity());
        gm.step(gm.findAction("joy_1"));
        assertTrue(data.getMoodParam().isInfinity());
        data.getRubParam().setValue(500);
        // With the fourth argument true, 10 is taken as a percentage: 10 percent of 500 is 50, so
        // 550.
        gm.executeMoneyValue(new SBValue(SBCurrency.R, 10, 0, true, SBMode.add, 0, false), null);
        assertEquals(550, data.getRubParam().getValue());
    }

    @Test
    public void safeAndCrisisMoneyRules() {
        SBValue gain = new SBValue(SBCurrency.R, 100, 0, false, SBMode.add, 0, false);
        SBValue loss = new SBValue(SBCurrency.R, 100, 0, false, SBMode.remove, 0, false);
        data.getRubParam().setValue(1000);
        // While safe days remain, a loss is ignored and a gain still counts: 1000 stays 1000, then
        // becomes 1100.
        data.plusDaysToSafe(10);
        gm.executeMoneyValue(loss, null);
        assertEquals(1000, data.getRubParam().getValue());
        gm.executeMoneyValue(gain, null);
        assertEquals(1100, data.getRubParam().getValue());
        // Cancelling the safe days lets the same loss apply: 1100 becomes 1000.
        data.plusDaysToSafe(-10);
        gm.executeMoneyValue(loss, null);
        assertEquals(1000, data.getRubParam().getValue());
        // During a crisis a gain of 100 adds only 70 and a loss still takes the full 100: 1000 to
        // 1070, then 970.
        data.setCrisisDays(5);
        gm.executeMoneyValue(gain, null);
        assertEquals(1070, data.getRubParam().getValue());
        gm.executeMoneyValue(loss, null);
        assertEquals(970, data.getRubParam().getValue());
        long gold = data.getGoldParam().getValue();
        // Gold gains are not cut by the crisis.
        gm.executeMoneyValue(new SBValue(SBCurrency.G, 10, 0, false, SBMode.add, 0, false), null);
        assertEquals(gold + 10, data.getGoldParam().getValue());
    }

    @Test
    public void levelLookupAtThreshold() {
        SBLevel[] levels = app.getRules().getLevels();
        // A value of 20 still maps to level 1 and 21 to level 2; a huge value stops at the top
        // level, 80.
        assertEquals(1, GameManager.getCurrentLevel(levels, 20).getLevel());
        assertEquals(2, GameManager.getCurrentLevel(levels, 21).getLevel());
        assertEquals(80, GameManager.getCurrentLevel(levels, 1000000).getLevel());
        assertEquals(2, gm.getLevel(21).getLevel());
    }

    @Test
    public void calcValueRanges() {
        // When the second bound (3) is below the first (7), the first is returned exactly; remove
        // mode negates it.
        assertEquals(7, GameManager.calcValue(new SBValue(SBCurrency.R, 7, 3, false, SBMode.add, 0, false)));
        assertEquals(-7, GameManager.calcValue(new SBValue(SBCurrency.R, 7, 0, false, SBMode.remove, 0, false)));
        Set<Long> seen = new HashSet<>();
        // A range of 10 to 13 yields 10, 11 or 12, so the upper bound is exclusive; 300 draws make
        // it very unlikely that any of the three is missed.
        for (int i = 0; i < 300; i++) {
            seen.add(GameManager.calcValue(new SBValue(SBCurrency.R, 10, 13, false, SBMode.add, 0, false)));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(10L, 11L, 12L)), seen);
    }

    @Test
    public void deathThresholds() {
        // A mood of 0 posts nothing; only values below zero count.
        data.getMoodParam().setValue(0);
        gm.checkDie();
        data.getMoodParam().setValue(-6);
        data.getHealthParam().setValue(-2);
        // Mood -6 and health -2 post a warning carrying the lowest value, -6.
        gm.checkDie();
        data.getStudyParam().setValue(-7);
        // Study at -7 posts DieEvent; there are two events in all, so the 0 mood posted none.
        gm.checkDie();
        assertEquals(2, events.size());
        assertEquals(-6, ((AlertDieEvent) events.get(0)).getMin());
        assertTrue(events.get(1) instanceof DieEvent);
    }

    /** The bundled config with a crisis chance of 100. */
    private JsonObject sureCrisisConfig() {
        // Parsed as a JsonObject so one property can be changed while the rest of the bundled
        // config stays as it is.
        JsonObject c = new Gson().fromJson(new InputStreamReader(app.getResources().openRawResource(R.raw.config)), JsonObject.class);
        c.getAsJsonObject("crisis").addProperty("chance", 100);
        return c;
    }

    @Test
    public void savedConfigIsReadAfterRestart() {
        // The config is stored as a JSON string; initSingletons then builds fresh managers, which
        // is why the check reads them from app and not through data.
        data.setConfig(sureCrisisConfig().toString());
        app.initSingletons(email);
        assertEquals(100, app.getUserDataManager().getConfig().getCrisis().getChance(), 0);
    }

    @Test
    public void adHintDayReachedAgainAfterRestart() {
        // events is not cleared between rounds, so a count of 1 after the second round means the
        // repeated day 100 posted no new ad hint.
        for (int round = 0; round < 2; round++) {
            data.getDayParam().setValue(18);
            for (int i = 0; i < 82; i++) {   // hints count after 81 steps; the 82nd reaches day 100
                assertTrue(gm.step(gm.findAction("joy_1")));
            }
            // An ad hint at day 100 the first time; none when that day comes again.
            assertEquals(1, events.stream().filter(e -> e instanceof ShowHint
                    && ((ShowHint) e).getSbHint().getType() == SBHintType.ADS).count());
            gm.restartGame();
        }
    }

    @Test
    public void crisisStartsAfterIdleSteps() {
        // The SBConfig overload, converted from the same JSON.
        data.setConfig(new Gson().fromJson(sureCrisisConfig(), SBConfig.class));
        atLevel(9);
        gm.step(gm.findAction("joy_1"));
        assertFalse(data.isCrisisEnable());   // below the access level
        atLevel(10);
        // One idle step is still left, so the next step does not start the crisis yet.
        data.crisisIdleSetDay(1);
        gm.step(gm.findAction("joy_1"));
        assertFalse(data.isCrisisEnable());   // idle steps left
        data.getGirl().addParam("partner_premium_4");
        gm.step(gm.findAction("joy_1"));
        assertFalse(data.isCrisisEnable());   // the anti-crisis item stops it
        data.getGirl().remove("partner_premium_4");
        gm.step(gm.findAction("joy_1"));
        // The crisis starts with 30 days and counts down one per step.
        assertEquals(30, data.getCrisisDays());
        assertTrue(events.stream().anyMatch(e -> e instanceof StartCrisisEvent));
        gm.step(gm.findAction("joy_1"));
        assertEquals(29, data.getCrisisDays());
    }
}
