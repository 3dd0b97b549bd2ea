/*
 * Wraps a click listener so each click first plays the shared tap sound, then passes the same view
 * on; onClick is final so subclasses cannot skip the sound.
 */
package com.zalrotro.schoolboy.helper;

import android.view.View;

import com.zalrotro.schoolboy.App;

public class SoundClickListener implements View.OnClickListener {
    private final View.OnClickListener clickListener;

    public SoundClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(View v) {
        App.getInstance().getGameSounds().tap();
        clickListener.onClick(v);
    }
}
