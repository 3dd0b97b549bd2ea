/*
 * Offers the player ways to get more steps: a refill item, an infinite-steps item and, when
 * available, a rewarded video. It reuses ShopFragment's Adapter and ItemHolder to build the two
 * purchase rows outside any RecyclerView and inserts their views into the dialog's LinearLayout.
 * It relies on MainActivity for PaymentHelper and AdHelper. Each choice dismisses the dialog and
 * then hands off, either to the holder's purchase click or to the ad helper.
 */
package com.zalrotro.schoolboy.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.ad.AdHelper;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.billing.PaymentHelper;
import com.zalrotro.schoolboy.billing.StoreItemAction;
import com.zalrotro.schoolboy.model.SBStoreItem;

public class StepsDialog extends DialogFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_steps, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            // Resizing in onStart, once the dialog window exists, makes the dialog span the full
            // width. getDialog() is null when the fragment is not shown as a dialog, hence the
            // check.
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        Logger.logEvent("eShowAlertMoveEnded");

        PaymentHelper paymentHelper = ((MainActivity)getActivity()).paymentHelper;
        final AdHelper adHelper = ((MainActivity) getActivity()).mAdHelper;
        SBStoreItem infinityItem = paymentHelper.findItemById(StoreItemAction.INFINITY_STEPS.getId());
        SBStoreItem recovery = paymentHelper.findItemById(StoreItemAction.REFILL_STEPS.getId());
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.dialog_steps_content);
        // The adapter serves only as a holder factory. Its constructor still runs updateData, but
        // its list is never displayed.
        ShopFragment.Adapter adapter = new ShopFragment.Adapter(paymentHelper);

        // view type 1 is the store item row
        final ShopFragment.ItemHolder recoveryStepsHolder = (ShopFragment.ItemHolder) adapter.onCreateViewHolder(ll, 1);
        recoveryStepsHolder.bindData(recovery);

        recoveryStepsHolder.itemView.setBackgroundResource(R.drawable.cell_background_selector);
        // This listener replaces the one the holder set in its constructor. It dismisses and logs
        // first, then delegates to the holder's onClick so the BuyItemEvent is still posted.
        recoveryStepsHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                        Logger.logEvent("eShowAlertMoveEnded_REFILL_CONFIRM");
                        recoveryStepsHolder.onClick(v);
                    }
                });

        final ShopFragment.ItemHolder infinityStepsHolder = (ShopFragment.ItemHolder) adapter.onCreateViewHolder(ll, 1);
        infinityStepsHolder.bindData(infinityItem);
        infinityStepsHolder.itemView.setBackgroundResource(R.drawable.cell_background_selector);
        infinityStepsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                Logger.logEvent("eShowAlertMoveEnded_INFINITY_CONFIRM");
                infinityStepsHolder.onClick(v);
            }
        });


        // Both rows are inserted at index 2. Adding the refill row second pushes the infinity row
        // down, so refill ends up at index 2 and infinity at index 3.
        ll.addView(infinityStepsHolder.itemView, 2);
        ll.addView(recoveryStepsHolder.itemView, 2);

        Button button = (Button) v.findViewById(R.id.dialog_steps_ads);
        // The video button appears only when a steps video is available. The rewarded count from
        // the config fills the button's format string.
        if (adHelper.hasStepsVideo()) {
            button.setVisibility(View.VISIBLE);
            long rewarded = App.getInstance().getUserDataManager().getConfig().getAds().getRewardedVideo().getRewarded();
            button.setText(String.format(getString(R.string.dialog_steps_close), rewarded));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    adHelper.showStepsVideo();
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }


        // Closing only logs the cancel event and dismisses; nothing is bought or shown.
        v.findViewById(R.id.dialog_steps_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logEvent("eShowAlertMoveEnded_CANCEL");
                dismissAllowingStateLoss();
            }
        });
    }


}
