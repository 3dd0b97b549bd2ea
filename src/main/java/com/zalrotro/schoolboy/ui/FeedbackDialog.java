/*
 * Collects written feedback for a given rating and sends it together with that rating, or reports
 * the rating as cancelled when the dialog is closed.
 */
package com.zalrotro.schoolboy.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.FeedbackTask;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.utils.CodeUtils;

public class FeedbackDialog extends NoTitleDialog {

    public static final String RATE_PARAM = "RATE_PARAM";

    /**
     * The rating is kept in the arguments and read back in onViewCreated, with an empty string if
     * it is absent.
     */
    public static FeedbackDialog newInstance(String rate) {
        FeedbackDialog feedbackDialog = new FeedbackDialog();
        Bundle args = new Bundle();
        args.putString(RATE_PARAM, rate);
        feedbackDialog.setArguments(args);
        return feedbackDialog;
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_feedback;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String rate = getArguments().getString(RATE_PARAM, "");
        final EditText editText = (EditText) view.findViewById(R.id.dialog_feedback_text);
        view.findViewById(R.id.dialog_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                // Empty text is not sent; the input shakes, and the dialog stays open.
                if (!TextUtils.isEmpty(text)) {
                    Logger.logEvent("eRateApp_feedback_SEND");
                    // The cast requires the hosting activity to be a BaseActivity.
                    FeedbackTask.feedback(rate, text, (BaseActivity) getActivity());
                    dismiss();
                } else {
                    CodeUtils.wrongInputAnimation(editText);
                }
            }
        });
        view.findViewById(R.id.dialog_feedback_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Cancelling still reports the rating, together with a separate cancel event.
                Logger.logEvent("eRateApp_FEEDBACK_STARS_CANCEL");
                FeedbackTask.cancelFeedback(rate, (BaseActivity) getActivity());
            }
        });
    }
}
