/*
 * Wraps one MediaPlayer at a time: play stops and releases the current one, then prepares a new
 * one asynchronously and starts it when ready, while the inner Controller pauses, resumes or stops
 * whichever player is current. Both share mPlayer and mPrepared.
 */
package com.garlanex.app.util.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one piece of music from a url at a time; a new play replaces the current one.
 */
public class MusicPlayer {

    private static final String TAG = "MusicPlayer";

    private MediaPlayer mPlayer;
    /**
     * True only once the current player's prepare completes; pause and resume check it because
     * start and pause are only valid on a prepared player.
     */
    private boolean mPrepared;
    private final Controller mController = new Controller();

    /**
     * Starts playing as soon as enough of the url is loaded.
     */
    public void play(String url) {
        mController.stop();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        mPrepared = false;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A player replaced by a later play or by stop no longer equals mPlayer, so
                    // its late prepare does not start it.
                    if (mp == mPlayer) {
                        mPrepared = true;
                        mp.start();
                    }
                }
            });
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play:" + url, e);
            mController.stop();
        }
    }

    public Controller getController() {
        return mController;
    }

    public class Controller {

        public void pause() {
            if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }

        public void resume() {
            if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
                mPlayer.start();
            }
        }

        /**
         * Stops and frees the player; play starts anew.
         */
        public void stop() {
            if (mPlayer != null) {
                MediaPlayer player = mPlayer;
                // Clears the fields before stop and release, so a pending prepare callback sees a
                // different player and is ignored.
                mPlayer = null;
                mPrepared = false;
                try {
                    // stop throws IllegalStateException on a player that was never prepared;
                    // release still runs.
                    player.stop();
                } catch (IllegalStateException ignored) {
                }
                player.release();
            }
        }
    }
}
