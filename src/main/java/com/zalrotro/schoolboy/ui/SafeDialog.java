/*
 * Offers to buy the "buy_safe" store item, looked up through the hosting `MainActivity`'s
 * `paymentHelper`, so this dialog must be shown from a `MainActivity`. The close button always
 * dismisses. Only when the item is found does it get the HTML-formatted text, a buy button
 * labelled with the item's cost amount, and a handler that posts a `BuyItemEvent` on the default
 * `EventBus` and dismisses.
 */
package com.zalrotro.schoolboy.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.SBStoreItem;
import com.zalrotro.schoolboy.ui.events.BuyItemEvent;

import org.greenrobot.eventbus.EventBus;

public class SafeDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the content view exists, so this comes before
        // inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.safe_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        final SBStoreItem storeSafeItem =
                ((MainActivity)getActivity()).paymentHelper.findItemById("buy_safe");

        view.findViewById(R.id.safe_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // If the item is missing, the text and buy button keep their layout defaults and the buy
        // button gets no click handler.
        if (storeSafeItem != null) {
            String text = getActivity().getString(R.string.safe_dialog_text);
            ((TextView)view.findViewById(R.id.safe_dialog_text)).setText(Html.fromHtml(text));

            Button buy = (Button) view.findViewById(R.id.safe_dialog_activate);
            buy.setText(String.valueOf(storeSafeItem.getCost().getAmount()));
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The purchase itself is left to whatever subscriber handles `BuyItemEvent`;
                    // this dialog only closes afterwards.
                    EventBus.getDefault().post(new BuyItemEvent(storeSafeItem));
                    dismiss();
                }
            });
        }
    }

}
