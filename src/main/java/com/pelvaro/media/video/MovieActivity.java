/*
 * Shows the intent's uri in a VideoView that fills the screen. A missing uri or a playback error
 * shows a short error toast and finishes, and only reaching the end sets RESULT_OK first. Playback
 * is paused whenever the activity leaves the foreground.
 */
package com.pelvaro.media.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.pelvaro.media.R;

/**
 * Plays the video at the intent's data uri (usually a local media server uri) full screen, with
 * the standard playback controls; finishes when the video ends or can't be played.
 */
public class MovieActivity extends Activity {
    private static final String TAG = MovieActivity.class.getName();

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // With no uri nothing can play, and the return skips the rest of onCreate, so videoView
        // stays null.
        if (uri == null) {
            Toast.makeText(this, R.string.wv_page_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only a finished video sets RESULT_OK, so finishing on an error leaves the
                // default result, RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "Video could not be played: " + what + ", " + extra);
                Toast.makeText(MovieActivity.this, R.string.wv_page_error, Toast.LENGTH_SHORT).show();
                finish();
                // Returning true marks the error as handled, so the VideoView shows no error
                // dialog of its own on top of the toast.
                return true;
            }
        });
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // videoView is null when onCreate returned early for a missing uri.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
