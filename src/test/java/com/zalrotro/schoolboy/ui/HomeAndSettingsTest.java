/*
 * Robolectric tests that drive the real MainActivity through its home page and settings dialog.
 * Each test registers, seeds UserDataManager, opens the activity with the account extra, then taps
 * views and checks images, pager position, dialogs, started intents and stored values. Steps
 * inside a test depend on earlier ones: the safe must be bought before the expiry dialog can open,
 * and the selfie file is replaced by a folder only after a successful write. The private helpers
 * find fragments by type, read drawable resource ids, and click and then idle.
 */
package com.zalrotro.schoolboy.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.zalrotro.schoolboy.GameTestBase;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.UserDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeAndSettingsTest extends GameTestBase {

    /**
     * Robolectric's setup() runs the activity through create, start and resume, and the trailing
     * idle lets queued work finish before callers inspect views.
     */
    private MainActivity openMain() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("ACCOUNT_KEY", email);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Returns the first attached fragment of the given type, or null; callers dereference the
     * result directly, so a missing fragment fails the test with an exception rather than an
     * assertion.
     */
    private static <T extends Fragment> T find(MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * Reads back the drawable resource id an ImageView was created from, so assertions compare
     * against R.drawable constants instead of bitmaps; the view must be an ImageView or the cast
     * fails.
     */
    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Each tap is followed by idle so that anything the click handler posts has run before the
     * next assertion.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    @Test
    public void homeShowsOutfitAndOpensPagesSafeAndSelfie() throws Exception {
        register();
        UserDataManager dm = app.getUserDataManager();
        // The last-used items decide every home image checked below, and marking the four
        // sub-categories as new makes their badges visible before the tab loop.
        dm.getClothe().setLast("impress_premium_1");
        dm.getGirl().setLast("partner_2");
        dm.getCar().setLast("transport_1");
        dm.getGadget().setLast("device_1");
        for (String s : new String[]{"impress", "partner", "transport", "device"}) dm.getNewSubCategories().addParam(s);
        MainActivity a = openMain();
        View home = find(a, HomeFragment.class).getView();
        // The single clothe value drives four images: the hero screen, the background, the top
        // cabinet (with its "cabinet_5_" prefix) and the table.
        assertEquals(R.drawable.screen_impress_premium_1, image(home, R.id.hero));
        assertEquals(R.drawable.bg_impress_premium_1, image(home, R.id.home_background));
        assertEquals(R.drawable.cabinet_5_impress_premium_1, image(home, R.id.home_top));
        assertEquals(R.drawable.table_impress_premium_1, image(home, R.id.home_table));
        assertEquals(R.drawable.screen_partner_2, image(home, R.id.girl));
        assertEquals(R.drawable.screen_transport_1, image(home, R.id.transport));
        assertEquals(R.drawable.screen_device_1, image(home, R.id.gadget));

        ViewPager pager = (ViewPager) a.findViewById(R.id.pager_screen);
        // Each row holds a tab button, its new-item badge and the pager index it should open, e.g.
        // the suit tab opens page 8 and the girl tab page 5.
        int[][] tabs = {{R.id.suit_button, R.id.new_suit_button, 8}, {R.id.girl_button, R.id.new_girl_button, 5},
                {R.id.car_button, R.id.new_car_button, 7}, {R.id.gadget_button, R.id.new_gadget_button, 6}};
        // Badge visible before the tap, pager moved by it, badge gone after it: visiting a tab
        // clears its new flag.
        for (int[] tab : tabs) {
            assertEquals(View.VISIBLE, home.findViewById(tab[1]).getVisibility());
            click(home, tab[0]);
            assertEquals(tab[2], pager.getCurrentItem());
            assertEquals(View.GONE, home.findViewById(tab[1]).getVisibility());
        }
        // After all four visits the new-subcategory set is empty, so each visit removed exactly
        // its own entry.
        assertTrue(dm.getNewSubCategories().getSet().isEmpty());
        // The profile button on the decor view returns the pager to the home page, and the home
        // view is looked up again before it is used.
        click(a.getWindow().getDecorView(), R.id.button_profile);
        home = find(a, HomeFragment.class).getView();

        // Safe: bought for 100 gold through the confirm dialog, then the running safe shows its days.
        dm.getGoldParam().setValue(150);
        // 150 gold against a price of 100 leaves exactly the 50 checked after the purchase.
        click(home, R.id.safe_button);
        View safe = find(a, SafeDialog.class).getView();
        assertEquals("100", ((TextView) safe.findViewById(R.id.safe_dialog_activate)).getText().toString());
        click(safe, R.id.safe_dialog_activate);
        // The purchase goes through the confirm dialog's positive button, which is outside the
        // click helper, so idle is called by hand.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(50, dm.getGoldParam().getValue());
        assertTrue(dm.isSafeEnable());
        // With the safe running, the same button opens SafeDialogExpire instead of the purchase
        // dialog.
        click(home, R.id.safe_button);
        TextView days = (TextView) find(a, SafeDialogExpire.class).getView().findViewById(R.id.safe_dialog_expire_text);
        assertTrue(days.getText().toString().contains(String.valueOf(dm.getSafeDays())));

        // Selfie: asks for storage, writes the file, shows it; "other" offers every app but VK.
        click(home, R.id.selfi_button);
        // The selfie button requests storage access with request code 2; the test grants it and
        // delivers the result itself, since the callback is not fired by the grant.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, 0});
        idle();
        File file = new File(Environment.getExternalStorageDirectory(), "selfi.jpg");
        assertTrue(file.length() > 0);
        // The selfie dialog is found by its "SelfieDialog" tag and must show the written image.
        DialogFragment selfie = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SelfieDialog");
        assertNotNull(((ImageView) selfie.getView().findViewById(R.id.selfie_image)).getDrawable());
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        // Two share targets are registered for a JPEG send intent; the chooser should exclude the
        // first and keep only the second.
        for (String pkg : new String[]{"com.vkontakte.android", "org.example.mail"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Send";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, info);
        }
        // Earlier started intents are cleared so the next one read is the chooser from this tap.
        shadowOf(a).clearNextStartedActivities();
        click(selfie.getView(), R.id.selfie_other);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.mail", target.getPackage());
        // No extra initial intents are offered beyond the single remaining target.
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        // The file can't be written (a folder holds its place): the error shows, the buttons return.
        assertTrue(file.delete() && file.mkdir());
        // A folder now sits at the selfie path, so writing the file fails on this tap.
        click(home, R.id.selfi_button);
        // The failure shows a toast that starts with the unknown-error text, and the selfie button
        // and remark go back to their idle visibility.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.unknown_error)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.selfi_button).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.selfie_remark).getVisibility());
    }

    /**
     * Opens the settings dialog, found by its "12" tag, and returns its view; later steps call
     * this again to get a fresh view each time.
     */
    private View settings(MainActivity a) {
        a.findViewById(R.id.button_setting).performClick();
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("12")).getView();
    }

    @Test
    public void settingsSwitchesLinksPlayGamesAndTestForm() throws Exception {
        register();
        UserDataManager dm = app.getUserDataManager();
        // Play Games starts disabled so the first tap on its button performs the sign-in.
        dm.enableGooglePlayGames(false);
        MainActivity a = openMain();
        // The sound player's private mediaPlayer field is read by reflection to see whether
        // background music currently holds a player.
        Field player = a.getGameSounds().getClass().getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        View s = settings(a);
        // The sound switch clears getMusic but keeps the player; only the music switch releases
        // it, and switching it back on creates it again.
        click(s, R.id.dialog_setting_sound_switch);
        assertFalse(dm.getMusic());
        assertNotNull(player.get(a.getGameSounds()));
        click(s, R.id.dialog_setting_music_switch);
        assertFalse(dm.getBackMusic());
        assertNull(player.get(a.getGameSounds()));
        click(s, R.id.dialog_setting_music_switch);
        assertTrue(dm.getBackMusic());
        assertNotNull(player.get(a.getGameSounds()));
        // The version line must contain "1.0.2".
        assertTrue(((TextView) s.findViewById(R.id.setting_version)).getText().toString().contains("1.0.2"));

        click(s, R.id.dialog_setting_vk_group);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        // The group link starts a view intent and then sends a join-group query to the test server
        // for this account; idleUntil waits for it to arrive.
        assertTrue(idleUntil(() -> server.lastQuery(email, "vk_join_group") != null));

        // Play Games: the first tap signs in, the next submits the score and opens the board.
        s = settings(a);
        click(s, R.id.dialog_setting_play);
        assertTrue(a.getPlayGamesHelper().isSignedIn());
        String board = a.getString(R.string.leadboard_debug);
        // The number of scores already submitted is recorded so the new submission can be read at
        // that index.
        int before = Games.Leaderboards.getSubmittedScores(board).size();
        long score = app.getGameManager().calcPlayGamesScore();
        click(s, R.id.dialog_setting_play);
        assertEquals(Long.valueOf(score), Games.Leaderboards.getSubmittedScores(board).get(before));
        assertEquals(Games.Leaderboards.ACTION_SHOW_LEADERBOARD,
                shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        // The rating button moves the pager to page 0, and the help button starts
        // TutorialActivity.
        click(settings(a), R.id.dialog_setting_rating);
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager_screen)).getCurrentItem());
        click(settings(a), R.id.dialog_setting_help);
        assertEquals(TutorialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The test form, tagged "TEST", writes the typed gold, rubles and level straight into the
        // player data on submit.
        click(settings(a), R.id.dialog_for_test);
        View t = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("TEST")).getView();
        ((EditText) t.findViewById(R.id.test_gold)).setText("77");
        ((EditText) t.findViewById(R.id.test_money)).setText("555");
        ((EditText) t.findViewById(R.id.test_level)).setText("3");
        click(t, R.id.test_submit);
        assertEquals(77, dm.getGoldParam().getValue());
        assertEquals(555, dm.getRubParam().getValue());
        assertEquals(3, app.getGameManager().getCurrentLevel().getLevel());
    }
}
