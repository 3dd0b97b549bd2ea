/*
 * Shows a dialog, inflated from layoutId() for the NoTitleDialog base, with a close button and two
 * buttons that hand fixed web addresses to CodeUtils.openUrl. show() is the entry point. It tags
 * the fragment with WAR_DIALOG so it can be found by that tag in the FragmentManager.
 */
package com.zalrotro.schoolboy.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.utils.CodeUtils;

public class WarDialog extends NoTitleDialog {

    final public static String PACKAGE_NAME_BATTLE = "com.zalrotro.schoolboybattle";
    public static final String WAR_DIALOG = "WarDialog";

    @Override
    public int layoutId() {
        return R.layout.dialog_war;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.dialog_war_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss also works after the activity has saved its state,
                // where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.dialog_war_vk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeUtils.openUrl(getActivity(), "www.battle-game.example");
            }
        });
        view.findViewById(R.id.dialog_war_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeUtils.openUrl(getActivity(), "https://fb.com/studio-page");
            }
        });
    }

    /**
     * Each call creates a new instance, so two calls show two stacked dialogs.
     */
    public static void show(FragmentManager fragmentManager) {
        new WarDialog().show(fragmentManager, WAR_DIALOG);
    }

}
