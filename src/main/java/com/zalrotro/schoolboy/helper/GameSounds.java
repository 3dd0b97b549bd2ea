/*
 * Plays short effects through a single-stream SoundPool and a background track through a
 * MediaPlayer, each gated by its own user setting that is read at play time. The constructor loads
 * the tap and move clips once and keeps their ids, which tap() and moves() replay. Every start of
 * the track first stops and releases the current player, so this object holds at most one
 * MediaPlayer.
 */
package com.zalrotro.schoolboy.helper;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.GameManager;

public class GameSounds {

    private App app;
    private SoundPool soundPool;
    private MediaPlayer mediaPlayer;
    /**
     * Sample ids returned by SoundPool.load, handed back to play().
     */
    private int moves;
    private int tap;

    public GameSounds(App app) {
        this.app = app;
        // One stream, so effects never overlap.
        soundPool = newPool(1);
        tap = soundPool.load(app, R.raw.tap, 0);
        moves = soundPool.load(app, R.raw.moves, 0);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool newPool(int maxStreams) {
        SoundPool soundPool;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(maxStreams);
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }


        return soundPool;
    }


    /**
     * Plays at half volume on both channels, priority 0, no loop, normal rate. The setting is
     * checked on each call, so turning it off silences the very next effect.
     */
    private void playPool(int sound) {
        boolean isMusic = app.getUserDataManager().getMusic();
        if (isMusic) {
            soundPool.play(sound, 0.5f, 0.5f, 0, 0, 1.0f);
        }
    }

    public void moves() {
        playPool(moves);
    }


    public void startPlayback() {
        boolean crisisEnable = app.getUserDataManager().isCrisisEnable();
        // Uses the crisis track when crisis mode is on, otherwise a coin flip between two
        // background tracks, so a restart may switch tracks.
        int resId = crisisEnable ? R.raw.crisis1 : GameManager.RANDOM.nextBoolean() ? R.raw.back2 : R.raw.back3;
        startPlayback(resId, true);
    }

    public void startPlayback(int resId, boolean loop) {
        stopPlayBack();

        // With background music off, the old player has still been stopped, so nothing keeps
        // playing.
        if (app.getUserDataManager().getBackMusic()) {
            mediaPlayer = MediaPlayer.create(app, resId);
            mediaPlayer.setVolume(0.5f, 0.5f);
            mediaPlayer.setLooping(loop);
            mediaPlayer.start();
        }
    }

    public void stopPlayBack() {
        if (mediaPlayer != null) {
            resetMediaPlayer();
        }
    }

    private void resetMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void restartPlayback() {
        stopPlayBack();
        startPlayback();
    }

    public void tap() {
        playPool(tap);
    }
}
