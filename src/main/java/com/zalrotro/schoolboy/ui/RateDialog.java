/*
 * Asks the user for a star rating in a non-cancelable dialog with a transparent background and no
 * title. A rating of zero triggers `wrongInputAnimation` and keeps the dialog open. Ratings up to
 * 3 open a feedback email. Higher ratings open the app's store page. In both of those cases the
 * whole-star rating is then sent to the API asynchronously together with the current level. The
 * cancel button instead reports "0" and dismisses.
 */
package com.zalrotro.schoolboy.ui;

import android.content.ActivityNotFoundException;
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
import android.widget.RatingBar;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.utils.CodeUtils;

public class RateDialog extends DialogFragment {

    /**
     * Truncates the float rating toward zero, so 3.5 stars becomes "3".
     */
    private String getRating(RatingBar ratingBar) {
        return String.valueOf((int) ratingBar.getRating());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the content view is attached, which is why this
        // happens in `onCreateView` before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_rate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.logEvent("eOpenRateApp");

        // With the dialog non-cancelable, back presses and outside touches do nothing, and only
        // the rate and cancel buttons can close it.
        this.setCancelable(false);

        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.dialog_rate_bar);
        Button rateBtn = (Button) view.findViewById(R.id.dialog_rate_rate);

        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float rating = ratingBar.getRating();
                if (rating == 0) {
                    CodeUtils.wrongInputAnimation(ratingBar);
                } else {
                    // The float value is compared here, so 3.5 stars goes to the store branch even
                    // though `getRating` later reports it as "3".
                    if (rating <= 3) {
                        Logger.logEvent("eRateApp_SUCCESS");
                        CodeUtils.sendEmail(
                                new String[]{"feedback@schoolgame.example"},
                                getString(R.string.dialog_feedback_subject),
                                "",
                                getString(R.string.dialog_feedback_title),
                                getActivity()
                        );
                        dismiss();
                    } else {
                        Logger.logEvent("eRateApp_SUCCESS");
                        dismiss();
                        final String appPackageName = getContext().getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + appPackageName)));
                        }
                    }
                    // Runs after either branch for any nonzero rating, sending the truncated
                    // rating and the level at run time.
                    CodeUtils.executeAsync(new Runnable() {
                        @Override
                        public void run() {
                            int level = App.getInstance().getGameManager().
                                    getCurrentLevel().getLevel();

                            App.getInstance().getApi().feedback(getRating(ratingBar), level, null);
                        }
                    });
                }
            }
        });
        View cancel = view.findViewById(R.id.dialog_rate_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logEvent("eRateApp_FEEDBACK_CANCEL");

                CodeUtils.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        int level = App.getInstance().getGameManager().
                                getCurrentLevel().getLevel();

                        App.getInstance().getApi().feedback("0", level, null);
                    }
                });
                dismiss();
            }
        });
    }
}
