/*
 * Shows a settings popup with no title bar over a transparent window. From it the player can
 * toggle two audio preferences, log in to or out of VK, open the studio's web page, reach Play
 * Games leaderboards, the rating screen and the tutorial, and, outside release builds, a test
 * dialog. Each toggle reads its starting state from the shared UserDataManager and writes back on
 * every change, so the stored flag and the label stay in step. Most actions dismiss the dialog
 * first and then call into MainActivity, which getActivity() is cast to, so the dialog must be
 * hosted by MainActivity.
 */
package com.zalrotro.schoolboy.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.helper.VkHelper;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.playgames.PlayGamesHelper;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.vk.sdk.VKSdk;

public class SettingDialog extends DialogFragment {


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the window's content is set, which is why it happens
        // here before the layout is inflated. The transparent background lets the layout's own
        // shape show instead of the default dialog frame.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_setting, container, false);
    }

    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        v.findViewById(R.id.dialog_setting_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
            });

        // Held as a final local so the listeners below read and write the same settings object.
        final UserDataManager userDataManager = App.getInstance().getUserDataManager();

        final TextView soundText = (TextView) v.findViewById(R.id.dialog_setting_sound_text);
        // The sound row is bound to getMusic/setMusic, while the music row below uses
        // getBackMusic/setBackMusic. The label and the switch both start from the stored flag, so
        // they open consistent with each other.
        soundText.setText(userDataManager.getMusic() ? R.string.sound_on : R.string.sound_off);
        Switch soundSwitch = ((Switch) v.findViewById(R.id.dialog_setting_sound_switch));
        // setChecked runs before the listener is attached, so restoring the stored state doesn't
        // fire onCheckedChanged and write the same value back.
        soundSwitch.setChecked(userDataManager.getMusic());
        soundSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                soundText.setText(isChecked ? R.string.sound_on : R.string.sound_off);
                userDataManager.setMusic(isChecked);
            }
        });

        final TextView musicText = (TextView) v.findViewById(R.id.dialog_setting_music_text);
        musicText.setText(userDataManager.getBackMusic() ? R.string.music_on : R.string.music_off);
        Switch musicSwitch = ((Switch) v.findViewById(R.id.dialog_setting_music_switch));
        musicSwitch.setChecked(userDataManager.getBackMusic());
        musicSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                musicText.setText(isChecked ? R.string.music_on : R.string.music_off);
                userDataManager.setBackMusic(isChecked);
                // Besides saving the flag, this starts or stops playback at once through
                // MainActivity's game sounds, so the change is heard without reopening anything.
                if (isChecked) {
                    ((MainActivity) getActivity()).getGameSounds().startPlayback();
                } else {
                    ((MainActivity) getActivity()).getGameSounds().stopPlayBack();
                }
            }
        });

        final Button button = (Button) v.findViewById(R.id.dialog_setting_vk_enter);
        // The VK button's mode is chosen once, when the view is built. It stays the same while the
        // dialog is open; both handlers dismiss, so the next opening rebuilds it from the current
        // login state.
        if (userDataManager.isVkLogin()) {
            button.setText(R.string.vk_exit);
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vk, 0, 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logEvent("eSettings_VK_LOGOUT");
                    dismiss();
                    VKSdk.logout();
                    // The stored VK user id is reset to an empty string right after the SDK
                    // session is ended.
                    userDataManager.setVkUserId("");
                }
            });
        } else {
            // Only the login mode shows the coin icon on the right; the logout mode shows the VK
            // icon alone.
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vk, 0, R.drawable.ic_coins, 0);
            button.setText(R.string.vk_enter);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Login is started on the activity, because this dialog is already being
                    // dismissed.
                    VkHelper.login((MainActivity) getActivity());
                }
            });
        }

        v.findViewById(R.id.dialog_setting_vk_group).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // The browser intent is started directly. The api's vkGroup call is handed
                        // to CodeUtils.executeAsync rather than run inline in the click handler.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.game-studio.example"));
                        startActivity(browserIntent);

                        CodeUtils.executeAsync(new Runnable() {
                            @Override
                            public void run() {
                                App.getInstance().getApi().vkGroup();
                            }
                        });
                    }
                });

        v.findViewById(R.id.dialog_setting_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayGamesHelper playGamesHelper = ((MainActivity) getActivity()).getPlayGamesHelper();
                // When the player is not signed in, the tap only starts sign-in and leaves the
                // dialog open, so a second tap is needed. When signed in, the score from
                // calcPlayGamesScore is submitted before the leaderboard is shown.
                if (!playGamesHelper.isSignedIn()) {
                    playGamesHelper.signIn();
                } else {
                    playGamesHelper.updateScore(App.getInstance().getGameManager().calcPlayGamesScore());
                    playGamesHelper.showLeaderBoard();
                    dismiss();
                }
            }
        });


        v.findViewById(R.id.dialog_setting_rating).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rating entry reuses MainActivity.clickCup, passing null as the
                        // clicked view.
                        dismiss();
                        ((MainActivity) getActivity()).clickCup(null);
                    }
                });

        v.findViewById(R.id.dialog_setting_help).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // The tutorial receives the stored email from UserDataManager.
                        TutorialActivity.start(getActivity(), userDataManager.getEmail());
                    }
                }
        );

        final View dialogForTest = v.findViewById(R.id.dialog_for_test);
        // The test entry is visible and wired only when CodeUtils.isRelease() is false. Release
        // builds set it to GONE, so it takes no space.
        if (!CodeUtils.isRelease()) {
            dialogForTest.setVisibility(View.VISIBLE);
            dialogForTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismissAllowingStateLoss avoids an exception if the fragment state was
                    // already saved. TestDialog is then shown through the same fragment manager
                    // under the tag "TEST".
                    dismissAllowingStateLoss();
                    new TestDialog().show(getFragmentManager(), "TEST");
                }
            });
        } else {
            dialogForTest.setVisibility(View.GONE);
        }

        // The version label fills the R.string.version format with two fixed values and the build
        // number from the loaded rules info.
        int rulesBuild = App.getInstance().getRules().getInfo().getBuild();
        String version = String.format(getString(R.string.version), "1.0.2", 17, rulesBuild);
        ((TextView) v.findViewById(R.id.setting_version)).setText(version);
    }

    private static final String[] SCOPE = new String[]{"email", "docs"};
}
