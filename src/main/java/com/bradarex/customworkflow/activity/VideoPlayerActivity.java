package com.bradarex.customworkflow.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;
import android.widget.VideoView;

import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.BackKeyMediaController;
import com.bradarex.customworkflow.encryption.EncryptionPaths;

/**
 * Plays the video in the intent data, with playback controls that pass Back to the screen.
 */
public class VideoPlayerActivity extends AccountAwareActivity {

    /**
     * With bringToFront, an existing instance is brought up with onNewIntent and the activities
     * above it are cleared.
     */
    public static Intent createIntent(Context context, boolean bringToFront) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        if (bringToFront) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        final VideoView videoView = (VideoView) findViewById(R.id.video_view);
        BackKeyMediaController controller = new BackKeyMediaController(this, true);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoPlayerActivity.this, R.string.wv_playback_failed, Toast.LENGTH_LONG).show();
                finish();
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and no completion callback follows.
                return true;
            }
        });
        final Uri video = getIntent().getData();
        // Without intent data nothing plays and the screen stays open.
        if (video != null) {
            // A file encrypted at rest is decrypted back to its path first; a file still missing
            // then fails in the player, which reports it through the error listener above.
            EncryptionPaths.decryptIfMissing(video.getPath(), new EncryptionPaths.ResultCallback() {
                @Override
                public void onResult(boolean exists) {
                    // Set inside the callback so the player opens the file only after any
                    // decryption has finished.
                    videoView.setVideoURI(video);
                    videoView.start();
                }
            });
        }
    }
}
