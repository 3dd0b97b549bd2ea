package com.zalrotro.schoolboy;

import android.content.Intent;

import com.zalrotro.schoolboy.model.StepsManager;
import com.zalrotro.schoolboy.task.RegisterTask;
import com.zalrotro.schoolboy.task.TaskManager;
import com.zalrotro.schoolboy.ui.MainActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.UUID;

import run.Host;
import server.GameServer;

/**
 * Base of the app's tests: the host part (game server stand-in, media info, billing binder), a
 * fresh EventBus for each test, and a player registered the way EnterNameActivity does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected App app;
    protected GameServer server;
    protected String email;

    @Before
    public void setUpHost() throws Exception {
        // The sandbox keeps statics between tests: activities of earlier tests stay subscribed, and
        // their croutons would stay queued in front of this test's.
        Crouton.cancelAllCroutons();
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = Host.server();
        app = (App) RuntimeEnvironment.getApplication();
        Host.prepare(app);
        email = "player-" + UUID.randomUUID() + "@example.com";
    }

    /** Stops the +1 step timer, which would otherwise tick into later tests' App (real time). */
    @After
    public void stopStepTimer() throws Exception {
        if (app.getStepsManager() != null) {
            Field timer = StepsManager.class.getDeclaredField("mTimer");
            timer.setAccessible(true);
            if (timer.get(app.getStepsManager()) != null) {
                ((Timer) timer.get(app.getStepsManager())).cancel();
            }
        }
    }

    /** Registers the player through RegisterTask (/auth, /store) and waits for the saved store. */
    protected void register() {
        app.initSingletons(email);
        TaskManager.instance.startTask(new RegisterTask(true), "REGISTER_TASK");
        if (!Host.idleUntil(() -> EventBus.getDefault().removeStickyEvent(RegisterTask.RegisterSuccessEvent.class) != null, 10000)) {
            throw new AssertionError("registration did not save the store");
        }
    }

    /** Registers the player and opens the main screen for them. */
    protected ActivityController<MainActivity> startMain() {
        register();
        Intent intent = new Intent(app, MainActivity.class).putExtra("ACCOUNT_KEY", email);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The value of a private field declared by the object's own class. */
    protected static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    protected static void idle() {
        Host.idleUntil(() -> false, 300);
    }

    protected static boolean idleUntil(java.util.function.BooleanSupplier done) {
        return Host.idleUntil(done, 10000);
    }
}
