/*
 * Renders one premium action as a pager-style page, with its image, its positive parameter values,
 * its description and a buy or apply button. `newInstance` stores the item index in the arguments.
 * `onViewCreated` uses that index to pick the action from the subcategory returned by
 * `ActionFragment.getSubCategory(this)`. The button's behaviour depends on whether the user data
 * manager already holds the action's name. Owned items can be applied or reset and then post an
 * `UpdateUiEvent`. Unowned items go through a confirmation dialog, then `GameManager.step`, then
 * an asynchronous `spend` call to the API.
 */
package com.zalrotro.schoolboy.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.model.SBAction;
import com.zalrotro.schoolboy.model.SBValue;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;

import java.text.DecimalFormatSymbols;

import org.greenrobot.eventbus.EventBus;

public class PremiumActionFragment extends Fragment {

    private final static String ITEM_KEY = "ITEM_KEY";

    /**
     * Writes the index into the caller's own `Bundle` and uses that same object as the fragment
     * arguments, so the caller's bundle is modified.
     */
    public static PremiumActionFragment newInstance(Bundle args, int index) {
        PremiumActionFragment fragment = new PremiumActionFragment();
        args.putInt(ITEM_KEY, index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the first matching form. Infinity gives the locale's infinity symbol. Percent gives
     * the start value, so a start of 5 yields "5 %". A positive period fills `premium_unit_per`
     * with the start value and `CodeUtils.daysToString(period)`. Anything else gives null, which
     * the caller uses to hide that parameter row.
     */
    private String stringForParam(SBValue value) {
        return value.isInfinity() ? DecimalFormatSymbols.getInstance().getInfinity() :
                value.isPercent() ? String.format("%d %%", value.getStart()) :
                value.getPeriod() > 0 ? String.format(getActivity().getString(R.string.premium_unit_per),
                        value.getStart(), CodeUtils.daysToString(value.getPeriod())) : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.premium_action_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        TextView textTitle = (TextView) view.findViewById(R.id.premium_action_fragment_title);
        ImageView imageItem = (ImageView) view.findViewById(R.id.premium_action_fragment_image);
        ImageView imageItemPaid = (ImageView) view.findViewById(R.id.premium_action_fragment_paid);
        TextView textParamHealth = (TextView) view.findViewById(R.id.premium_action_fragment_health_text);
        TextView textParamMood = (TextView) view.findViewById(R.id.premium_action_fragment_mood_text);
        TextView textParamStudy = (TextView) view.findViewById(R.id.premium_action_fragment_study_text);
        TextView textDescription = (TextView) view.findViewById(R.id.premium_action_fragment_description_text);
        textDescription.setMovementMethod(new ScrollingMovementMethod());
        Button buttonBuy = (Button) view.findViewById(R.id.premium_action_fragment_buy);


        int index = getArguments().getInt(ITEM_KEY);
        final SBAction action = ActionFragment.getSubCategory(this).getActions()[index];
        final UserDataManager userDataManager = App.getInstance().getUserDataManager();
        // Captured once when the view is built; the click handler below uses this value and does
        // not re-check ownership.
        final boolean isPaid = userDataManager.contains(action.getName());
        imageItemPaid.setVisibility(View.INVISIBLE);

        textTitle.setText(action.getTitle());
        imageItem.setImageResource(CodeUtils.imageIdByName(getActivity(), action.getName()));
        String paramHealth = stringForParam(action.getParamsPositive().getHealth());
        String paramMood = stringForParam(action.getParamsPositive().getMood());
        String paramStudy = stringForParam(action.getParamsPositive().getStudy());
        // Each of the three rows is shown only when `stringForParam` produced text and is removed
        // from layout (GONE) otherwise, so missing parameters leave no gap.
        if (paramHealth != null) {
            textParamHealth.setText(paramHealth);
            textParamHealth.setVisibility(View.VISIBLE);
        } else {
            textParamHealth.setVisibility(View.GONE);
        }
        if (paramMood != null) {
            textParamMood.setText(paramMood);
            textParamMood.setVisibility(View.VISIBLE);
        } else {
            textParamMood.setVisibility(View.GONE);
        }
        if (paramStudy != null) {
            textParamStudy.setText(paramStudy);
            textParamStudy.setVisibility(View.VISIBLE);
        } else {
            textParamStudy.setVisibility(View.GONE);
        }
        textDescription.setText(action.getPremiumMessage());


        // There are three button states. Unowned shows the price with a coin icon. Owned and
        // matching `containsLast` hides the button. Owned but not last shows the `premium_set`
        // label without an icon.
        if (!isPaid) {
            buttonBuy.setText(String.format(getActivity().getString(R.string.premium_buy),
                    action.getPrice().getStart()));
            buttonBuy.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_coins), null);
        } else {
            buttonBuy.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (userDataManager.containsLast(action.getName())) {
                buttonBuy.setVisibility(View.GONE);
            } else {
                buttonBuy.setText(R.string.premium_set);
            }
        }

        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An owned item branches on `containsLast`. If true, `setLast` is called on the
                // gadget; otherwise `updateSingletonUserData` is called with this action. Either
                // way an `UpdateUiEvent` is posted so that listeners can refresh.
                if (isPaid) {
                    if (userDataManager.containsLast(action.getName())) {
                        userDataManager.getGadget().setLast("");
                    } else {
                        App.getInstance().getGameManager().updateSingletonUserData(action);
                    }
                    EventBus.getDefault().post(new UpdateUiEvent());
                } else {
                    Logger.logEvent("ePREMIUM_STORE_CLICK", CodeUtils.paramsToMap("item", action.getName()));
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.confirm_purchacese)
                            .setMessage(String.format(getString(R.string.confirm_purchase_text), action.getTitle(),
                                    String.valueOf(action.getPrice().getStart())))
                            .setPositiveButton(R.string.confirm_purchase_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // `step` decides the purchase. A true result logs
                                            // success and reports the spend. A false result only
                                            // logs the failure event and changes nothing here.
                                            if (App.getInstance().getGameManager().step(action)) {
                                                Logger.logEvent("ePREMIUM_STORE_SUCCESS", CodeUtils.paramsToMap("item", action.getName()));
                                                // The spend report is handed to
                                                // `CodeUtils.executeAsync` rather than run inside
                                                // the dialog click. It reads the current level and
                                                // the rub parameter's value at the moment it runs.
                                                CodeUtils.executeAsync(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int level = App.getInstance().getGameManager().
                                                                getCurrentLevel().getLevel();
                                                        App.getInstance().getApi().spend(
                                                                level, "goods",
                                                                action.getName(),
                                                                App.getInstance().getUserDataManager().getRubParam().getValue());
                                                    }
                                                });
                                            } else {
                                                Logger.logEvent("ePREMIUM_STORE_FAILED_NOT_ENOUGH_MONEY", CodeUtils.paramsToMap("item", action.getName()));
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.confirm_purchase_cancel, null)
                            .show();
                }
            }
        });
    }

}
