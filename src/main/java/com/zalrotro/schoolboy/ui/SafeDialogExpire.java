/*
 * Tells the user how many days the safe has left, reading that count from the user data manager
 * each time the view is created. Both the close and OK buttons only dismiss the dialog. The days
 * value is placed into the `safe_dialog_expire` format string, and the result is rendered with
 * `Html.fromHtml` so that markup in the string resource displays as styled text.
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
import android.widget.TextView;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;

public class SafeDialogExpire extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.safe_dialog_expire, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        view.findViewById(R.id.safe_dialog_expire_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.safe_dialog_expire_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        int days = App.getInstance().getUserDataManager().getSafeDays();
        TextView textView = (TextView) view.findViewById(R.id.safe_dialog_expire_text);
        // The format string must accept an integer argument; for 3 days the number 3 is
        // substituted before the HTML is parsed.
        String format = String.format(getActivity().getString(R.string.safe_dialog_expire), days);
        textView.setText(Html.fromHtml(format));

    }

}
