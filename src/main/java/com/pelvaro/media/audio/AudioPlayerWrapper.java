package com.pelvaro.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Configures an AudioPlayer for one content URI on the music stream and passes its playback events
 * on to an optional listener.
 */
public class AudioPlayerWrapper implements AudioPlayer.OnPlaybackChangedListener {

    private static final String LOG_TAG = AudioPlayerWrapper.class.getName();
    private AudioPlayer player;
    private PlayerListener listener;


    public AudioPlayerWrapper(Context context, Uri contentUri, String decryptPolicyId, Bundle defaultsBundle) {
        player = new AudioPlayer(context,this);
        player.setSource(contentUri, decryptPolicyId,defaultsBundle);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlaybackChanged(PlaybackState state, AudioPlayer player) {
        // Events that arrive before setListener() is called, or while the listener is null, are
        // dropped with a log entry.
        if (listener == null) {
            Log.e(LOG_TAG, "WorxPlayer callback listener is null. Possibly another audio playback requested during async call for prepare().");
        } else {
            listener.onPlaybackChanged(state, player);
        }
    }

    /**
     * Prepares asynchronously, and any exception is only logged, so callers learn of readiness
     * through onPlaybackChanged.
     */
    public void prepare2() {

        try {
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(LOG_TAG, "prepareAsync error: " + e.getMessage());
        }

    }

    /**
     * Prepares synchronously on the calling thread just to read the length, and returns 0 if
     * preparing fails.
     */
    public int getDuration() {

        int duration = 0;
        try {
            player.prepare();
            duration = player.getDuration();
        } catch (Exception e) {
            Log.e(LOG_TAG, "prepareAsync error: " + e.getMessage());
        }

        return duration;

    }

    public void play() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    /**
     * Resuming is the same start() call as play.
     */
    public void resume() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    /**
     * The player must not be used after this call.
     */
    public void release() {
        player.reset();
        player.release();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Gets notified with {@link PlaybackState}
     */
    public interface PlayerListener {
        void onPlaybackChanged(PlaybackState state, AudioPlayer player);
    }
}
