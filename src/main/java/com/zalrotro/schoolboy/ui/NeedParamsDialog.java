/*
 * Dialog listing what the player still needs before an action is available: a higher level that
 * can be unlocked for gold, a money shortfall with a matching store pack, and other actions it
 * depends on. All three sections come from a NeededParams parcel in the arguments, and each is
 * hidden when its data is absent. Every section click dismisses the dialog and posts an event on
 * EventBus, a BuyItemEvent or a ShowItemEvent, for another part of the app to handle. The host
 * activity must be MainActivity, whose paymentHelper supplies the money pack.
 */
package com.zalrotro.schoolboy.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.billing.PaymentHelper;
import com.zalrotro.schoolboy.model.GameManager;
import com.zalrotro.schoolboy.model.NeededParams;
import com.zalrotro.schoolboy.model.SBAction;
import com.zalrotro.schoolboy.model.SBCost;
import com.zalrotro.schoolboy.model.SBStoreItem;
import com.zalrotro.schoolboy.model.StoreItemCallback;
import com.zalrotro.schoolboy.ui.events.BuyItemEvent;
import com.zalrotro.schoolboy.ui.events.ShowItemEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

public class NeedParamsDialog extends DialogFragment {

    /**
     * Argument key for the NeededParams that drives every section.
     */
    private static final String DATA_PARAM = "DATA_PARAM";

    /**
     * Taken from MainActivity in onViewCreated and used only to find a money pack matching the
     * shortfall.
     */
    private PaymentHelper paymentHelper;

    public static NeedParamsDialog newInstance(NeededParams neededParams) {
        Bundle args = new Bundle();
        args.putParcelable(DATA_PARAM, neededParams);
        NeedParamsDialog fragment = new NeedParamsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Window setup runs before inflation: requestFeature must come before the dialog content is
     * set.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.need_params_dialog, container, false);
    }

    /**
     * The full-width, wrap-height size is set again once the dialog is started, keeping the width
     * fixed after it is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Casts the host activity; any other host throws ClassCastException.
        paymentHelper = ((MainActivity)getActivity()).paymentHelper;

        final NeededParams neededParams = getArguments().getParcelable(DATA_PARAM);

        // Without parameters there is nothing to show, so the dialog closes at once; state loss is
        // allowed because it can happen during view creation.
        if(neededParams == null) {
            dismissAllowingStateLoss();
            return;
        }

        View close = view.findViewById(R.id.need_param_layout_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logEvent("eAlertDependency_CLOSE");
                dismissAllowingStateLoss();
            }
        });


        final Context context = getActivity();
        final GameManager manager = App.getInstance().getGameManager();
        View levelLayout = view.findViewById(R.id.need_param_layout_level);
        // The level section appears only for a required level above 0.
        if(neededParams.getLevel() > 0) {
            levelLayout.setVisibility(View.VISIBLE);
            TextView txt = (TextView) view.findViewById(R.id.need_param_layout_level_text);
            txt.setText(String.format(context.getString(R.string.need_params_dialog_level), neededParams.getLevel()));

            SBAction sbAction = manager.findAction(neededParams.getItem());
            TextView button = (TextView) view.findViewById(R.id.need_param_layout_level_button);
            int oldLevel = manager.getCurrentLevel().getLevel();
            // Unlock price = (required level − current level) × unlock coefficient from config,
            // e.g. required 7, current 5, coefficient 10 gives 20 gold.
            final int gold = (neededParams.getLevel() - oldLevel) * App.getInstance().getUserDataManager().getConfig().getUnlockActionCoef();
            button.setText(CodeUtils.amountToString(gold));

            // Synthetic store item carrying only a title built from the action's title and the
            // gold cost, so the purchase flow can treat the unlock like any other buy.
            final SBStoreItem item = new SBStoreItem(
                    "",
                    "",
                    String.format(getActivity().getString(R.string.open_item_level), sbAction.getTitle()),
                    "",
                    "",
                    0,
                    "",
                    "",
                    0,
                    new SBCost(gold, ""));
            levelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logEvent("eUnlockAction_Click", CodeUtils.paramsToMap("itemId", neededParams.getItem(), "coins", String.valueOf(gold)));
                    // Dismissed before posting so the purchase flow starts with this dialog gone.
                    dismiss();
                    EventBus.getDefault().post(new BuyItemEvent(item, new StoreItemCallback() {
                        @Override
                        public void success() {
                            Logger.logEvent("eUnlockAction_Success", CodeUtils.paramsToMap("itemId", neededParams.getItem(), "coins", String.valueOf(gold)));
                            App app = App.getInstance();
                            // Only after a successful purchase: the gold is deducted and the
                            // action is recorded as unlocked at the current level.
                            app.getUserDataManager().getGoldParam().plusValue(-gold);
                            app.getUserDataManager().putUnlockItem(neededParams.getItem(), app.getGameManager().getCurrentLevel().getLevel());
                        }
                    }));
                }
            });
        } else {
            levelLayout.setVisibility(View.GONE);
        }

        View moneyLayout = view.findViewById(R.id.need_param_layout_money);
        TextView txtMoneyAmount = (TextView) view.findViewById(R.id.need_param_layout_money_value);
        ImageView imageCurrency = (ImageView) view.findViewById(R.id.need_param_layout_money_currency);

        // Shortfall is the sum of the rubles and gold fields and is looked up as gold whenever any
        // gold is needed.
        long amount = neededParams.getRub() + neededParams.getGold();
        boolean isGold = neededParams.getGold() > 0;

        SBStoreItem sbStoreItemMoney = null;
        // No lookup when nothing is missing; a null pack hides the money section.
        if(amount > 0) sbStoreItemMoney = paymentHelper.findNeedMoney(amount, isGold);

        if(sbStoreItemMoney != null) {
            View moneyItem = view.findViewById(R.id.need_param_layout_money_button);
            int resIdButtonCurrency = isGold ? R.drawable.ic_coins : R.drawable.money_icon;
            int resTextId = isGold ? R.string.coins2 : R.string.rubles2;

            ActionCellAdapter.Holder holder = new ActionCellAdapter.Holder(moneyItem);
            holder.getTitle().setText(sbStoreItemMoney.getTitle());
            Picasso.with(getActivity())
                    .load(sbStoreItemMoney.getIcon())
                    .into(holder.getImageAction());
            // Gold packs show their store price string with the currency icon collapsed to zero
            // width; ruble packs show their cost amount with the coins icon.
            if(isGold) {
                holder.getAmount().setText(sbStoreItemMoney.getGpPrice());
                holder.getCurrency().getLayoutParams().width = 0;
            }
            else {
                holder.getAmount().setText(String.valueOf(sbStoreItemMoney.getCost().getAmount()));
                holder.getCurrency().setImageResource(R.drawable.ic_coins);
                holder.getCurrency().getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Final copy so the click listener can capture the pack.
            final SBStoreItem finalItemMoney = sbStoreItemMoney;
            holder.getClickable().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    EventBus.getDefault().post(new BuyItemEvent(finalItemMoney));
                }
            });

            moneyLayout.setVisibility(View.VISIBLE);
            txtMoneyAmount.setText(String.format("%s %s", CodeUtils.amountToString(amount), getString(resTextId)));
            imageCurrency.setImageResource(resIdButtonCurrency);
        }
        else moneyLayout.setVisibility(View.GONE);


        // Dependency rows are inflated by hand through ActionCellAdapter and added one per id to
        // this container.
        final ViewGroup dependencies = (ViewGroup) view.findViewById(R.id.need_param_layout_items);
        String[] dependenciesId = neededParams.getDependencies();

        if(dependenciesId != null && dependenciesId.length > 0) {
            dependencies.setVisibility(View.VISIBLE);
            final LayoutInflater inflater = LayoutInflater.from(view.getContext());
            ActionCellAdapter adapter = new ActionCellAdapter();
            // Each id is resolved with findAction and bound like a list cell; a click closes the
            // dialog and posts ShowItemEvent with that id.
            for (final String id: dependenciesId) {
                SBAction sbAction = manager.findAction(id);
                ActionCellAdapter.Holder holder = adapter.onCreateViewHolder(dependencies, 0);
                adapter.onBindViewHolder(holder, sbAction);
                // Clears the selected state so dependency rows don't look chosen.
                holder.getClickable().setSelected(false);

                holder.getClickable().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        EventBus.getDefault().post(new ShowItemEvent(id));
                    }
                });
                dependencies.addView(holder.itemView);
            }
        } else {
            dependencies.setVisibility(View.GONE);
        }
    }
}
