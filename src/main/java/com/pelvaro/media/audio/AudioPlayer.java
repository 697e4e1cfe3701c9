package com.pelvaro.media.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pelvaro.mdx.sdk.MDXProvider;
import com.pelvaro.media.server.MediaServerUtils;

import java.io.IOException;

/**
 * A MediaPlayer that reports prepared, completed and error events as {@link PlaybackState}s. In a
 * wrapped app, where only this process can read the file, it plays through the local media server.
 */
public class AudioPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String LOG_TAG = AudioPlayer.class.getName();
    private final Context context;
    private final OnPlaybackChangedListener listener;

    /** Receives the player's playback events. */
    public interface OnPlaybackChangedListener {
        void onPlaybackChanged(PlaybackState state, AudioPlayer player);
    }

    public AudioPlayer(Context context, OnPlaybackChangedListener listener) {
        // Only the application context is kept, so the player never holds on to an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        // The player is its own listener for all three events and forwards each one as a
        // PlaybackState.
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    /**
     * Sets the uri to play; the mime type is used for the media server in a wrapped app. A source
     * that can't be set is reported as an error.
     */
    public void setSource(Uri uri, String mimeType, Bundle defaults) {
        Uri source = uri;
        // In a wrapped app the uri is swapped for a loopback server uri; if the server can't
        // start, toMediaServerUri returns the uri unchanged.
        if (MDXProvider.isThisAppWrapped(context)) {
            source = MediaServerUtils.toMediaServerUri(uri, mimeType, context, false);
        }
        try {
            setDataSource(context, source);
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "Audio source could not be set: " + e.getMessage());
            notifyListener(PlaybackState.ENUM_AUDIO_RESULT_ERROR);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        notifyListener(PlaybackState.ENUM_AUDIO_PLAYER_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyListener(PlaybackState.ENUM_AUDIO_PLAYBACK_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(LOG_TAG, "Playback error " + what + ", " + extra);
        notifyListener(PlaybackState.ENUM_AUDIO_RESULT_ERROR);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void notifyListener(PlaybackState state) {
        // A null listener is allowed; events are then dropped.
        if (listener != null) {
            listener.onPlaybackChanged(state, this);
        }
    }
}
