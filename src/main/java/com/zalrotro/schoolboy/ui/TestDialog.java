/*
 * Lets someone type gold, money and level values, writes them straight into the shared user data,
 * then closes and posts an UpdateUiEvent on the default EventBus. The three fields are read only
 * when submit is pressed. Each empty field is skipped, so any subset can be changed in one go. A
 * level is not stored as typed: it is looked up in the rule set's level list and turned into an
 * experience value.
 */
package com.zalrotro.schoolboy.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.SBLevel;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;

import org.greenrobot.eventbus.EventBus;

public class TestDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_test, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText gold = (EditText) view.findViewById(R.id.test_gold);
        final EditText money = (EditText) view.findViewById(R.id.test_money);
        final EditText level = (EditText) view.findViewById(R.id.test_level);
        view.findViewById(R.id.test_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDataManager manager = App.getInstance().getUserDataManager();
                if (!TextUtils.isEmpty(gold.getText())) {
                    // Long.parseLong throws NumberFormatException for text that is not a whole
                    // number, such as "1.5". The click handler then stops before the dialog is
                    // dismissed or the event is posted.
                    manager.getGoldParam().setValue(Long.parseLong(gold.getText().toString()));
                }
                if (!TextUtils.isEmpty(money.getText())) {
                    manager.getRubParam().setValue(Long.parseLong(money.getText().toString()));
                }
                if (!TextUtils.isEmpty(level.getText())) {
                    int levelInt = Integer.parseInt(level.getText().toString());
                    // The loop stops at the first level whose number matches. If none matches, xp
                    // is left unchanged and no error is shown.
                    for (SBLevel sbLevel : App.getInstance().getRules().getLevels()) {
                        if (sbLevel.getLevel() == levelInt) {
                            // Xp is set one above the level's own xp value. For example, a level
                            // with xp 500 stores 501.
                            manager.getXpParam().setValue(sbLevel.getXp() + 1);
                            break;
                        }
                    }
                }
                dismissAllowingStateLoss();
                EventBus.getDefault().post(new UpdateUiEvent());
            }
        });
    }

}
