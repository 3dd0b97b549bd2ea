/*
 * Robolectric tests of the Play Games cloud save and VK sharing, driven through MainActivity
 * against the host's game server. The first test levels up and waits for a committed save holding
 * the new xp. It resets the game and accepts the restore dialog of a fresh MainActivity. The
 * second commits a save that is not a SavedGameHolder and checks that loading it raises no
 * subscriber exception and opens no dialog. The third logs into VK, shares a selfie and a level-up
 * picture, then logs out. levelUp, committedSave, settingsVkButton and vkLogin are the shared
 * steps.
 */
package com.zalrotro.schoolboy.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;
import com.vk.sdk.VKSdk;
import com.zalrotro.schoolboy.GameTestBase;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.GameManager;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.playgames.PlayGamesHelper;
import com.zalrotro.schoolboy.playgames.SavedGameHolder;
import com.zalrotro.schoolboy.task.TaskManager;
import com.zalrotro.schoolboy.ui.MainActivity;
import com.zalrotro.schoolboy.ui.SelfieDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VkAndPlayGamesTest extends GameTestBase {

    /** Plays food_1 (xp on success) from just below level 2 until the level goes up. */
    private void levelUp() {
        GameManager gm = app.getGameManager();
        UserDataManager dm = app.getUserDataManager();
        // Xp is set one below the next level's threshold, so a single xp-giving food_1 step should
        // cross it. The loop allows up to 100 steps before the assertion fails.
        dm.getXpParam().setValue(gm.getLevelXp(gm.getCurrentLevel().getLevel() + 1) - 1);
        int level = gm.getCurrentLevel().getLevel();
        for (int i = 0; i < 100 && gm.getCurrentLevel().getLevel() == level; i++) {
            // RubParam and health are refilled before every step so repeated steps never run
            // either down.
            dm.getRubParam().setValue(1000);
            dm.getHealthParam().recoveryToFull();
            gm.step(gm.findAction("food_1"));
        }
        assertEquals(level + 1, gm.getCurrentLevel().getLevel());
    }

    private static SavedGameHolder committedSave() throws Exception {
        byte[] bytes = Snapshots.getCommitted(PlayGamesHelper.GAME_SAVE);
        // An absent or empty committed save reads as null instead of failing in deserialisation.
        if (bytes == null || bytes.length == 0) return null;
        return (SavedGameHolder) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    @Test
    public void playGamesSaveOnLevelUpIsRestoredAfterReset() throws Exception {
        ActivityController<MainActivity> first = startMain();
        assertTrue(first.get().getPlayGamesHelper().isSignedIn());
        UserDataManager dm = app.getUserDataManager();
        levelUp();
        long xp = dm.getXpParam().getValue();
        // The commit happens in the background after the level-up. Waiting for a save whose xp
        // matches ensures the snapshot reflects the new level, not an earlier one.
        assertTrue(idleUntil(() -> {
            try {
                SavedGameHolder s = committedSave();
                return s != null && s.getXp() == xp;
            } catch (Exception e) {
                return false;
            }
        }));
        // The save's data map must also hold the current RubParam value.
        assertTrue(committedSave().getData().containsValue(dm.getRubParam().getValue()));
        first.pause().stop();

        app.getGameManager().restartGame();
        // Xp must drop after the restart, otherwise the final equality would not show that
        // anything was restored.
        assertTrue(dm.getXpParam().getValue() < xp);
        // The dialog seen before the restart is kept so that the wait below only accepts a newly
        // shown AlertDialog, the offer to restore the cloud save.
        Dialog before = ShadowDialog.getLatestDialog();
        Intent intent = new Intent(app, MainActivity.class).putExtra("ACCOUNT_KEY", email);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing the positive button brings back the xp from the save.
        assertEquals(xp, dm.getXpParam().getValue());
    }

    /**
     * Filled by the subscriber below once the test registers itself; EventBus posts a
     * SubscriberExceptionEvent whenever a subscriber throws.
     */
    private final List<SubscriberExceptionEvent> failures = new ArrayList<>();

    @Subscribe
    public void on(SubscriberExceptionEvent e) {
        failures.add(e);
    }

    @Test
    public void unreadableCloudSaveOffersNothing() throws Exception {
        app.initSingletons(email);   // an earlier test's task may still answer while this one idles
        GoogleApiClient client = new GoogleApiClient.Builder(app).build();
        client.connect();
        idle();
        // The slot is opened (created if missing) and receives a serialised String, which
        // deserialises but is not a SavedGameHolder.
        Snapshot snapshot = Games.Snapshots.open(client, PlayGamesHelper.GAME_SAVE, true).await().getSnapshot();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject("not a saved game");
        }
        snapshot.getSnapshotContents().writeBytes(bytes.toByteArray());
        Games.Snapshots.commitAndClose(client, snapshot, null);
        EventBus.getDefault().register(this);
        Dialog before = ShadowDialog.getLatestDialog();
        startMain();
        // Waits for the save-loading task to finish, then idles once more for any dialog or event
        // it posts.
        assertTrue(idleUntil(() -> !TaskManager.instance.isRunning(PlayGamesHelper.LOAD_GAME_SAVE_TASK)));
        idle();
        assertTrue(failures.toString(), failures.isEmpty());
        // The same latest dialog as before means no restore offer was shown.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    private View settingsVkButton(MainActivity a) {
        a.findViewById(R.id.button_setting).performClick();
        idle();
        // The settings dialog is found under tag "12"; its VK button logs in, or logs out once a
        // VK id is stored.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("12")).getView()
                .findViewById(R.id.dialog_setting_vk_enter);
    }

    private void vkLogin(MainActivity a, String userId) {
        // Takes the VK login request the activity started and answers it with RESULT_OK and the
        // given user id, as the VK SDK would.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(VKSdk.ACTION_LOGIN, login.intent.getAction());
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(VKSdk.EXTRA_USER_ID, userId));
    }

    @Test
    public void vkLoginSharesSelfieAndLevelThenLogout() throws Exception {
        MainActivity a = startMain().get();
        UserDataManager dm = app.getUserDataManager();
        settingsVkButton(a).performClick();
        idle();
        vkLogin(a, "4242");
        assertEquals("4242", dm.getVkUserId());
        assertEquals(a.getString(R.string.success_vk_enter), ShadowToast.getTextOfLatestToast());
        assertTrue(idleUntil(() -> server.lastQuery(email, "vk_auth") != null));
        assertEquals("4242", server.lastQuery(email, "vk_auth").get("uid"));

        File file = new File(app.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        SelfieDialog.newInstance(file.getPath()).show(a.getSupportFragmentManager(), SelfieDialog.TAG);
        idle();
        View vk = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(SelfieDialog.TAG))
                .getView().findViewById(R.id.selfie_vk);
        // The VK session ends while the photo uploads: the progress goes and the error shows.
        vk.performClick();
        // The VK button is hidden while the upload is under way.
        assertFalse(vk.isShown());
        VKSdk.logout();
        idle();
        assertTrue(vk.isShown());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("VKError"));

        // Shared again: login first, then the pending upload is posted and /share_make rewards it.
        vk.performClick();
        vkLogin(a, "4242");
        assertFalse(vk.isShown());
        // The dialog closes once the pending upload has been posted.
        assertTrue(idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag(SelfieDialog.TAG) == null));
        assertEquals("selfie", server.lastQuery(email, "share_make").get("share_type"));
        assertEquals(a.getString(R.string.share_money_will_be_added), ShadowToast.getTextOfLatestToast());

        // Level-up image shared from the new level overlay.
        levelUp();
        a.findViewById(R.id.new_level_sharing_button).performClick();
        // A collection while the image loads must not drop the share (Picasso holds targets weakly).
        System.gc();
        assertTrue(idleUntil(() -> "new_level".equals(server.lastQuery(email, "share_make").get("share_type"))));
        assertEquals(String.valueOf(app.getGameManager().getCurrentLevel().getLevel()),
                server.lastQuery(email, "share_make").get("level"));

        View logout = settingsVkButton(a);
        assertEquals(a.getString(R.string.vk_exit), ((TextView) logout).getText().toString());
        logout.performClick();
        // Logout clears the stored VK id to an empty string and ends the SDK session.
        assertEquals("", dm.getVkUserId());
        assertFalse(VKSdk.isLoggedIn());
    }
}
