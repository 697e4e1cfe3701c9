/*
 * Wraps an AudioPlayer set to the music stream and routes its playback-state callbacks either to a
 * one-shot DurationListener or to the PlayerListener set with setListener. fetchDuration stores
 * the duration listener, sets a file source and starts an asynchronous prepare. The next callback
 * that is not "completed" is used up as that duration, and later callbacks go to the
 * PlayerListener. The other controls pass straight through to the player.
 */
package com.pelvaro.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

public class AudioPlayerWrapper implements AudioPlayer.OnPlaybackChangedListener {

    private static final String LOG_TAG = AudioPlayerWrapper.class.getName();
    private AudioPlayer player;
    private PlayerListener listener;
    private DurationListener durationListener;

    /**
     * A player without a source yet; give it one with setDataSource or fetchDuration.
     */
    public AudioPlayerWrapper(Context context) {
        player = new AudioPlayer(context, this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public AudioPlayerWrapper(Context context, Uri contentUri, String decryptPolicyId, Bundle defaultsBundle) {
        player = new AudioPlayer(context,this);
        player.setSource(contentUri, decryptPolicyId,defaultsBundle);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the audio file to play.
     */
    public void setDataSource(String path) {
        // The path becomes a file Uri through Uri.fromFile, and no defaults bundle is passed.
        player.setSource(Uri.fromFile(new File(path)), "audio/*", null);
    }

    /**
     * Prepares the file asynchronously and hands its duration in milliseconds to the listener (0
     * when it can't be read).
     */
    public void fetchDuration(DurationListener listener, String path) {
        durationListener = listener;
        setDataSource(path);
        prepareAsync();
    }

    @Override
    public void onPlaybackChanged(PlaybackState state, AudioPlayer player) {
        // A pending duration request takes priority: any state other than completed is consumed
        // here and not forwarded to the PlayerListener.
        if (durationListener != null && state != PlaybackState.ENUM_AUDIO_PLAYBACK_COMPLETED) {
            DurationListener pending = durationListener;
            // Cleared before the call so each request fires once, and a callback that calls
            // fetchDuration again can register a new listener.
            durationListener = null;
            // Only READY reads the player's duration; any other state, such as a failed prepare,
            // reports 0.
            pending.onDurationReady(state == PlaybackState.ENUM_AUDIO_PLAYER_READY ? player.getDuration() : 0);
            return;
        }
        // With no PlayerListener the state is only logged and dropped.
        if (listener == null) {
            Log.e(LOG_TAG, "WorxPlayer callback listener is null. Possibly another audio playback requested during async call for prepare().");
        } else {
            listener.onPlaybackChanged(state, player);
        }
    }

    public void prepareAsync() {

        try {
            // Any exception is logged and swallowed, so callers of prepareAsync or fetchDuration
            // never see it thrown.
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(LOG_TAG, "prepareAsync error: " + e.getMessage());
        }

    }

    public int getDuration() {

        int duration = 0;
        try {
            // Prepares synchronously, so this blocks the calling thread; any exception gives a
            // result of 0.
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

    public void resume() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        // Resets before releasing, so the player leaves whatever state it was in first.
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

    /**
     * Gets the duration that fetchDuration read.
     */
    public interface DurationListener {
        void onDurationReady(int duration);
    }
}
