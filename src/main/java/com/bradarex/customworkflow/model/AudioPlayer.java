/*
 * Thin wrapper over AudioPlayerWrapper that plays one audio uri and routes the activity's volume
 * keys to the music stream.
 */
package com.bradarex.customworkflow.model;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;

import com.pelvaro.media.audio.AudioPlayerWrapper;

public class AudioPlayer {

    private AudioPlayerWrapper player;

    /**
     * The context must be an Activity, because it is cast to one to set the volume control stream.
     * Any other Context throws ClassCastException.
     */
    public AudioPlayer(Context context, Uri uri, Bundle bundle) {
        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        player = new AudioPlayerWrapper(context, uri, "audio/*", bundle);
    }

    public void setListener(AudioPlayerWrapper.PlayerListener listener) {
        player.setListener(listener);
    }

    public void play() {
        player.prepareAsync();
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        // Playback is stopped before the wrapper's resources are released.
        player.stop();
        player.release();
    }

    public int getPosition() {
        return player.getCurrentPosition();
    }


}
