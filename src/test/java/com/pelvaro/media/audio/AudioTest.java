package com.pelvaro.media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A recording made through the controller and its service ends as a file with its length, and
 * the player wrapper plays it back to the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioTest {

    /**
     * Callbacks append their names here, so the test checks both order and that timeout never
     * fired.
     */
    private final List<String> events = new ArrayList<>();
    private RecordedAudio recorded;

    private final AudioRecordingController.RecordingCallbacks callbacks =
            new AudioRecordingController.RecordingCallbacks() {
                @Override
                public void onRecordingStarted(Context context) {
                    events.add("started");
                }

                @Override
                public void onRecordingMedia(RecordedAudio media) {
                    events.add("media");
                    recorded = media;
                }

                @Override
                public void onRecordingEnded() {
                    events.add("ended");
                }

                @Override
                public void onRecordingTimeout() {
                    events.add("timeout");
                }
            };

    /**
     * Advances the main looper's clock by duration, running due tasks. Duration.ZERO runs only
     * what is already due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void recordsToAFileAndPlaysItBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String path = new File(activity.getFilesDir(), "note.m4a").getPath();
        AudioRecordingController controller = new AudioRecordingController(activity, callbacks, path,
                AudioQuality.ENUM_AUDIO_QUALITY_MEDIUM, AudioFormat.ENUM_AUDIO_FORMAT_M4A, 3600);

        controller.startRecording();
        // startRecording only asks for the service by intent, so the test builds the service from
        // that intent itself.
        Intent start = shadowOf(activity).getNextStartedService();
        AudioRecorderService service = Robolectric.buildService(AudioRecorderService.class, start)
                .create().startCommand(0, 1).get();
        // Five simulated seconds give the 5000 ms duration and the "00:05" text checked below.
        idle(Duration.ofSeconds(5));
        controller.stopRecording();
        // Runs the callbacks posted by stopRecording.
        idle(Duration.ZERO);

        assertEquals("[started, media, ended]", events.toString());
        assertNotNull(recorded);
        assertEquals(path, recorded.getPath());
        assertEquals("00:05", recorded.getDurationText());
        assertEquals(5000, recorded.getDuration());
        assertTrue(shadowOf(service).isStoppedBySelf());

        Uri uri = Uri.fromFile(new File(path));
        // ShadowMediaPlayer needs media info registered for the data source: 5000 ms long, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        final List<PlaybackState> states = new ArrayList<>();
        AudioPlayerWrapper player = new AudioPlayerWrapper(activity, uri, "audio/*", null);
        player.setListener(new AudioPlayerWrapper.PlayerListener() {
            @Override
            public void onPlaybackChanged(PlaybackState state, AudioPlayer audioPlayer) {
                states.add(state);
            }
        });
        player.prepareAsync();
        idle(Duration.ZERO);
        assertEquals(PlaybackState.ENUM_AUDIO_PLAYER_READY, states.get(0));
        assertEquals(5000, player.getDuration());

        player.play();
        // Six seconds outlasts the 5000 ms track, so the last state is completion.
        idle(Duration.ofSeconds(6));
        assertEquals(PlaybackState.ENUM_AUDIO_PLAYBACK_COMPLETED, states.get(states.size() - 1));
        player.release();
    }

    @Test
    public void aFileThatCantBePlayedReportsAnError() {
        final List<PlaybackState> states = new ArrayList<>();
        Uri missing = Uri.fromFile(new File("/nowhere/missing.m4a"));
        // The registered IOException makes setting this data source fail. No real file is looked
        // up.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), missing),
                new java.io.IOException("no such file"));
        AudioPlayerWrapper player = new AudioPlayerWrapper(RuntimeEnvironment.getApplication());
        player.fetchDuration(new AudioPlayerWrapper.DurationListener() {
            @Override
            public void onDurationReady(int duration) {
                // A duration of 0 is the failure signal here.
                states.add(duration == 0 ? PlaybackState.ENUM_AUDIO_RESULT_ERROR : PlaybackState.ENUM_AUDIO_PLAYER_READY);
            }
        }, missing.getPath());
        idle(Duration.ZERO);
        assertTrue(states.toString(), states.contains(PlaybackState.ENUM_AUDIO_RESULT_ERROR));
    }
}
