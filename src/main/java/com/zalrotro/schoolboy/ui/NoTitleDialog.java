/*
 * Base for dialog fragments whose subclasses only name a layout: onCreateView drops the window
 * title, gives the window a transparent background and inflates that layout, and bindClose lets a
 * subclass turn the layout's close view into a dismiss button.
 */
package com.zalrotro.schoolboy.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zalrotro.schoolboy.R;

/**
 * Dialog without a title on a transparent window; subclasses give the layout.
 */
public abstract class NoTitleDialog extends DialogFragment {

    public abstract int layoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must come before the dialog's content is set, which is why it runs here,
        // and getDialog() is only non-null when the fragment is shown as a dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(layoutId(), container, false);
    }

    /**
     * Makes the layout's R.id.dialog_close view dismiss the dialog.
     */
    protected void bindClose(View view) {
        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike dismiss(), this does not throw when the click lands after the host has
                // saved its state.
                dismissAllowingStateLoss();
            }
        });
    }
}
