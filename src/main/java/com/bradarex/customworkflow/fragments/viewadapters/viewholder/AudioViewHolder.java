/*
 * Shows an audio attachment inside a form field with a duration label, play and pause icons and a
 * close button, and drives playback through a shared AudioController. onStatusChanged has to run
 * before any click: it stores the path, derives the file name that keys the controller's players,
 * keeps the controller, syncs the icons with the controller's playing id and attaches this row's
 * views to the player. A play click resumes, starts, or first asks to stop other playback or
 * recording; pause stops the player and its timer. The duration text worked out in
 * setDurationFromItem is shown after the slash in the progress label and restored whenever
 * playback resets. The close button is hidden while this row plays and in submitted mode.
 */
package com.bradarex.customworkflow.fragments.viewadapters.viewholder;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.media.audio.AudioPlayerWrapper.PlayerListener;
import com.pelvaro.media.audio.AudioPlayerWrapper;
import com.pelvaro.media.audio.PlaybackState;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.config.MdxPolicyConfig;
import com.bradarex.customworkflow.controller.AudioController;
import com.bradarex.customworkflow.controller.BaseController;
import com.bradarex.customworkflow.controller.SyncItem;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.fragments.ConfirmationListener;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;
import com.bradarex.customworkflow.model.AudioPlayer;
import com.bradarex.customworkflow.model.MediaType;
import com.bradarex.customworkflow.utils.AndroidVersion;
import com.bradarex.customworkflow.view.audio.PlaybackController;
import com.bradarex.customworkflow.view.audio.PlaybackViewHolder;
import com.bradarex.customworkflow.view.audio.ProgressListener;
import com.bradarex.customworkflow.view.audio.RecordingController;
import com.bradarex.customworkflow.view.audio.RecordingViewHolder;
import com.bradarex.customworkflow.view.audio.TimeFormatter;

import java.io.File;

/**
 * Field view holder for handle audio file field handling.
 */
public class AudioViewHolder extends FileFieldViewHolder
        implements View.OnClickListener, AudioController.PlayerCallback {

    private TextView timerView;
    /**
     * Assigned in onStatusChanged; the click and playback methods dereference it, so they rely on
     * that call having happened first.
     */
    private AudioController audioController;
    private RelativeLayout playIcon;
    private RelativeLayout pauseIcon;
    /**
     * Full path of the audio file, used for decryption and for building the player's URI.
     */
    private String filePath;
    /**
     * Last path segment of filePath; it keys the controller's players and is compared with the
     * controller's playing id.
     */
    private String fileName;
    /**
     * Formatted total length, null until setDurationFromItem runs; reused in the progress label
     * and on reset.
     */
    private String duration;

    public AudioViewHolder(@NonNull View inflatedView,
                           @NonNull Context context) {
        super(inflatedView, context);

        timerView = ViewUtils.findView(inflatedView, R.id.audio_timer);
        playIcon = ViewUtils.findView(inflatedView, R.id.audio_player_resume_icon);
        pauseIcon = ViewUtils.findView(inflatedView, R.id.audio_player_pause_icon);
    }

    /**
     * Registers this row's icons, timer label and close button as the player's views, so
     * hasPlayerView and startPlayback can find them through getViewHolder later. The path is set
     * to fileName, and startPlayback passes that value to setPlayingId, which
     * updatePlaybackButtons then compares with fileName.
     */
    private void setupPlaybackView() {
        PlaybackController audioPlaybackController =
                audioController.getOrCreatePlayer(fileName);
        if (audioPlaybackController == null) {
            LOG.detail(CLASS_NAME, "Audio player info is null.");
            return;
        }

        PlaybackViewHolder playbackViewHolder = new PlaybackViewHolder();
        playbackViewHolder.setPlayView(playIcon);
        playbackViewHolder.setPauseView(pauseIcon);
        playbackViewHolder.setTimeLabel(timerView);
        playbackViewHolder.setIconView(closeButton);
        audioPlaybackController.setViewHolder(playbackViewHolder);
        audioPlaybackController.setPath(fileName);
    }

    /**
     * onTimeChanged is ignored; the label is driven only by position updates.
     */
    private ProgressListener createProgressListener() {
        return new ProgressListener() {
            @Override
            public void onTimeChanged(final int current, final int total) {
            }

            @Override
            public void onPositionChanged(final int position) {

                // Labels change only while the controller reports playback, and the update is
                // posted to the UI thread, which needs the context to be an Activity.
                if (audioController.isPlaying()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Position is divided by 200 and then by 5, and the label changes
                                // only when the first quotient is a multiple of 5. For example
                                // 3000 gives 15 and 3, so the label shows the formatted 3 with the
                                // duration, while 3200 gives 16 and is skipped.
                                int timePassed = position / 200;
                                int requiredTime = timePassed / 5;
                                if (timePassed % 5 == 0) {
                                    String formattedTime = TimeFormatter.formatTime(requiredTime) + "/" + duration;
                                    timerView.setText(formattedTime);
                                }

                            } catch (Exception e) {
                                LOG.detail(CLASS_NAME, "Exception audio recorder progress bar: " + e.getMessage());
                            }
                        }
                    });
                }

            }
        };
    }

    @NonNull
    @Override
    public MediaType getMediaType() {
        return MediaType.AUDIO;
    }

    @Override
    public int getErrorIconRes() {
        return R.drawable.ico_error_audio;
    }

    @Override
    protected void showPending(BaseEntity.SyncState state, SyncItem fileUri, FormMode formMode) {
        // After the base class shows the pending state, the duration label is filled in from the
        // same item.
        super.showPending(state, fileUri, formMode);
        setDurationFromItem(fileUri);
    }

    @Override
    public void setCloseListener(View.OnClickListener listener, int position) {

        // Play and pause icons get the same row position tag as the close button, and their clicks
        // go to onClick.
        super.setCloseListener(listener, position);
        playIcon.setTag(position);
        pauseIcon.setTag(position);
        playIcon.setOnClickListener(this);
        pauseIcon.setOnClickListener(this);
    }

    /**
     * Sets the duration label from the local file if it exists, otherwise from the metadata; any
     * failure falls back to "00:00".
     */
    private void setDurationFromItem(SyncItem item) {
        String formattedTimerText = "00:00";
        try {
            String duration = "";
            String filePath = item.getTitle();
            // The item's title is used as the local file path.
            File file = new File(filePath);

            if(file.exists()){

                final AudioPlayerWrapper audioPlayer = new AudioPlayerWrapper(context);
                // In wrapped mode the duration arrives through a callback that sets the label and
                // the shared duration and releases the player; until then the label is not changed
                // here.
                if (MdxPolicyConfig.isAppWrapped(context)) {
                    audioPlayer.fetchDuration(new AudioPlayerWrapper.DurationListener() {
                        @Override
                        public void onDurationReady(int durationInt) {
                            // Milliseconds are rounded to whole seconds, e.g. 65400 gives 65.4 and
                            // then 65.
                            String formatted = TimeFormatter.formatTime(Math.round(durationInt * 1.0 / 1000.0));
                            timerView.setText(formatted);
                            AudioViewHolder.this.duration = formatted;
                            audioPlayer.release();
                        }
                    }, filePath);
                } else {
                    int durationInt;
                    audioPlayer.setDataSource(filePath);
                    durationInt  = audioPlayer.getDuration();

                    // A duration of zero or less leaves the label at "00:00".
                    if(durationInt > 0) {
                        formattedTimerText = TimeFormatter.formatTime(Math.round(durationInt * 1.0 / 1000.0));
                    }

                    audioPlayer.release();
                    timerView.setText(formattedTimerText);
                    AudioViewHolder.this.duration = formattedTimerText;
                }

            } else {

                if(!TextUtils.isEmpty(item.getMetadata())) {
                    // The metadata is expected to hold the duration in milliseconds after "::"; a
                    // missing part throws and the catch shows "00:00".
                    duration = (item.getMetadata().split("::"))[1];
                }

                if(! TextUtils.isEmpty(duration)) {
                    // With metadata such as A::65400, the second part parses to 65400 and formats
                    // as 65 seconds; a non-numeric part throws and falls to the catch.
                    formattedTimerText = TimeFormatter.formatTime(Math.round(Integer.parseInt(duration) * 1.0 / 1000.0));
                }

                timerView.setText(formattedTimerText);
                this.duration = formattedTimerText;
            }
        } catch (Exception e) {
            // Any failure, including a missing file path or parse errors, shows "00:00" and stores
            // it as the duration.
            timerView.setText(formattedTimerText);
            this.duration = formattedTimerText;
        }
    }

    @Override
    public void onStatusChanged(BaseController controller, String path) {
        // The base handling runs first, and then this holder takes the path and controller it
        // needs for playback.
        super.onStatusChanged(controller, path);

        this.filePath = path;
        // Players are looked up by file name, so strip the directory from the path.
        fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
        // The controller is cast to AudioController, so this holder expects only that controller
        // type here.
        audioController = (AudioController) controller;
        // Icons are synced to the current playing state before the views are attached to the
        // player.
        updatePlaybackButtons();
        setupPlaybackView();
    }

    /**
     * Only the row whose fileName equals the playing id shows pause, and that row hides the close
     * button; every other row shows play and the close button.
     */
    private void updatePlaybackButtons() {
        String playingId = audioController.getPlayingId();
        if (!TextUtils.isEmpty(playingId) && playingId.equals(fileName)) {
            pauseIcon.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            setLoadingVisible(false);
        } else {
            pauseIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            setLoadingVisible(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The icons are told apart by view id; any other view is ignored.
        switch (v.getId()) {
            case R.id.audio_player_pause_icon:
                pausePlayback(audioController.getPlayer(fileName));
                break;
            case R.id.audio_player_resume_icon:
                PlaybackController currentPlayer =
                        audioController.getPlayer(fileName);

                // Any playback in the controller is handled first, then recording. pausePlayback
                // sets the player's playing flag to true and resumePlayback sets it to false, so
                // true here means a paused player that is resumed instead of restarted.
                if (audioController.isPlaying()) {
                    showPlaybackInProgressDialog(currentPlayer);
                } else if (audioController.isRecording()) {
                    showRecordingInProgressDialog(currentPlayer);
                } else if (currentPlayer.isPlaying()) {
                    resumePlayback(currentPlayer);
                } else {
                    startPlayback(currentPlayer);
                }
                break;
            default:
                // no-op
        }
    }

    /**
     * On confirm, the audio that is playing is stopped, and the chosen player then starts; cancel
     * does nothing.
     */
    private void showPlaybackInProgressDialog(final PlaybackController newPlayerView) {
        DialogFactory.createTwoButtonDialog(context,
                R.string.playback_in_progress_title,
                R.string.playback_in_progress_for_new_player,
                R.string.yes_action_uppercase,
                R.string.action_cancel,
                new ConfirmationListener() {
                    @Override
                    public void onInitialized() {

                        // Checked again because playback may have ended while the dialog was open.
                        if (audioController.isPlaying()) {
                            String playingId = audioController.getPlayingId();
                            PlaybackController playingPlayer =
                                    audioController.getPlayer(playingId);
                            // When the playing player has views, resetPlaybackState stops it and
                            // resets this row's icons; otherwise the controller just stops it by
                            // id.
                            if (hasPlayerView(playingPlayer)) {
                                resetPlaybackState();
                            } else {
                                audioController.stopPlaying(playingId);
                            }
                        }

                        startPlayback(newPlayerView);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * True only when the controller, its view holder and that holder's play view are all present.
     */
    private boolean hasPlayerView(PlaybackController playbackController) {
        boolean isPlayerViewAvailable = false;
        if (playbackController != null) {
            PlaybackViewHolder playerHolder =
                    playbackController.getViewHolder();
            if (playerHolder != null && playerHolder.getPlayView() != null) {
                isPlayerViewAvailable = true;
            }
        }

        return isPlayerViewAvailable;
    }

    /**
     * On confirm, the running recording is stopped, and the chosen player then starts.
     */
    private void showRecordingInProgressDialog(final PlaybackController newPlayerView) {
        DialogFactory.createTwoButtonDialog(context,
                R.string.recording_in_progress_title,
                R.string.recording_in_progress,
                R.string.yes_action_uppercase,
                R.string.action_cancel,
                new ConfirmationListener() {
                    @Override
                    public void onInitialized() {

                        if (audioController.isRecording()) {
                            String recordingId = audioController.getRecordingId();
                            RecordingController recordingController =
                                    audioController.getRecorder(recordingId);
                            // With a recorder view, stopRecording also resets the recorder icons;
                            // without one, the recording is stopped and the recording id is
                            // cleared here.
                            if (hasRecorderView(recordingController)) {
                                stopRecording(recordingId);
                            } else {
                                audioController.stopRecording(recordingId);
                                audioController.setRecordingId(null);
                            }
                        }

                        startPlayback(newPlayerView);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    private void stopRecording(String recordingId) {
        RecordingController audioRecorder =
                audioController.getRecorder(recordingId);
        if (audioRecorder == null) {
            LOG.detail(CLASS_NAME, "null audioRecorderInfo while stopping audio recording");
            return;
        }

        RecordingViewHolder recorderView =
                audioRecorder.getViewHolder();

        // Start and stop icons are switched only on Nougat or later; pause and record views are
        // reset on every version.
        if (AndroidVersion.isNougatOrLater()) {
            recorderView.getStartIcon().setVisibility(View.VISIBLE);
            recorderView.getStopIcon().setVisibility(View.GONE);
        }
        recorderView.getPauseView().setVisibility(View.GONE);
        recorderView.getRecordView().setVisibility(View.VISIBLE);

        audioController.stopRecording(recordingId);
    }

    private boolean hasRecorderView(RecordingController recordingController) {
        boolean hasRecorderView = false;
        if (recordingController != null) {
            RecordingViewHolder recorderViewHolder =
                    recordingController.getViewHolder();
            if (recorderViewHolder != null && recorderViewHolder.getRecordView() != null) {
                hasRecorderView = true;
            }
        }

        return hasRecorderView;
    }

    /**
     * A player without a view holder is not started at all.
     */
    private void startPlayback(final PlaybackController playbackController) {
        PlaybackViewHolder playbackViewHolder = playbackController.getViewHolder();
        if (playbackViewHolder == null) {
            LOG.detail(CLASS_NAME, "player view info is null.");
            return;
        }

        // This is the path that setupPlaybackView set to fileName, so it matches the comparison in
        // updatePlaybackButtons.
        String playerId = playbackController.getPath();
        // Icons and playing id switch at once, before the file is known to exist; when
        // decryptIfMissing reports no file, only a log entry is written.
        playIcon.setVisibility(View.GONE);
        setLoadingVisible(false);
        pauseIcon.setVisibility(View.VISIBLE);
        audioController.setPlayingId(playerId);

        EncryptionPaths.decryptIfMissing(filePath, new EncryptionPaths.ResultCallback() {
            @Override
            public void onResult(boolean exists) {
                if (exists) {
                    AudioPlayer player =
                            playbackController.createPlayer(context, Uri.fromFile(new File(filePath)), null);
                    // play() is called next, and the listener's READY case then starts the timer
                    // and calls resume.
                    player.setListener(createPlayerListener(playbackController));

                    // Registers this holder as the controller's callback so onPlayerUpdated
                    // reaches this row.
                    audioController.setPlayerListener(AudioViewHolder.this);
                    player.play();
                } else {
                    LOG.detail(CLASS_NAME,
                            "Could not find the media file to play. Playback cannot be started");
                }
            }
        });
    }

    private PlayerListener createPlayerListener(
            final PlaybackController playbackController) {
        PlaybackViewHolder playbackViewHolder =
                playbackController.getViewHolder();
        return new PlayerListener() {
            @Override
            public void onPlaybackChanged(PlaybackState state, com.pelvaro.media.audio.AudioPlayer player) {
                switch (state) {
                    case ENUM_AUDIO_RESULT_ERROR:
                        Toast toast =
                                Toast.makeText(context,
                                        R.string.wv_playback_failed,
                                        Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    // The progress listener is set before the timer is created and updates start,
                    // so the first ticks already have a listener; the playing id is set again to
                    // the player's path.
                    case ENUM_AUDIO_PLAYER_READY:
                        playbackController.setProgressListener(createProgressListener());
                        playbackController.createTimer();
                        playbackController.startProgressUpdates();
                        playbackController.getPlayer().resume();
                        audioController.setPlayingId(playbackController.getPath());
                        break;
                    case ENUM_AUDIO_PLAYBACK_COMPLETED:
                        // Reset only if a playing id is still set; resetPlaybackState would
                        // otherwise just log and return.
                        if (!TextUtils.isEmpty(audioController.getPlayingId())) {
                            resetPlaybackState();
                        }
                        break;
                    default:
                        // no-op
                }
            }
        };
    }

    @Override
    public void onPlayerUpdated(PlaybackController playbackController) {
        // Controller callback that puts this row back to idle and shows the full duration.
        playIcon.setVisibility(View.VISIBLE);
        pauseIcon.setVisibility(View.GONE);
        setLoadingVisible(true);
        timerView.setText(this.duration);
    }

    private void pausePlayback(PlaybackController playbackController) {
        PlaybackViewHolder playbackViewHolder = playbackController.getViewHolder();
        // Returns without change when the player has no views or no audio player.
        if (playbackViewHolder == null) {
            LOG.detail(CLASS_NAME, "audio player view info is null.");
            return;
        }

        AudioPlayer player = playbackController.getPlayer();
        if (player == null) {
            LOG.detail(CLASS_NAME, "Failed to pause audio as audio player is null.");
            return;
        }

        pauseIcon.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        setLoadingVisible(true);
        // Clearing the playing id makes the next updatePlaybackButtons show play for this row.
        audioController.setPlayingId(null);
        player.pause();
        // The timer is cancelled here, which is why resumePlayback creates a new one.
        playbackController.getTimer().cancel();
        playbackController.setPlaying(true);
    }

    private void resumePlayback(PlaybackController playbackController) {
        PlaybackViewHolder playbackViewHolder =
                playbackController.getViewHolder();
        if (playbackViewHolder == null) {
            LOG.detail(CLASS_NAME, "audio player view info is null.");
            return;
        }

        AudioPlayer player =
                playbackController.getPlayer();
        if (player == null) {
            LOG.detail(CLASS_NAME, "Failed to resume audio as audio player is null.");
            return;
        }

        pauseIcon.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.GONE);
        setLoadingVisible(false);
        audioController.setPlayingId(playbackController.getPath());
        // A fresh timer replaces the one cancelled in pausePlayback before progress updates
        // restart.
        playbackController.createTimer();
        playbackController.startProgressUpdates();
        // The callback is registered again so onPlayerUpdated reaches this row after a resume.
        audioController.setPlayerListener(this);
        player.resume();
        playbackController.setPlaying(false);
    }

    private void resetPlaybackState() {
        String playerId = audioController.getPlayingId();
        // With no playing id there is nothing to stop, so it logs and returns.
        if (TextUtils.isEmpty(playerId)) {
            LOG.detail(CLASS_NAME, "audio player info is null");
            return;
        }

        // Stops by id first, then looks the player up again to check for its views.
        audioController.stopPlaying(playerId);

        PlaybackController playbackController =
                audioController.getPlayer(playerId);
        PlaybackViewHolder playbackViewHolder =
                playbackController.getViewHolder();
        if (playbackViewHolder == null) {
            LOG.detail(CLASS_NAME,
                    "audio player view info is null.");
            return;
        }

        // This row's icons return to idle and the label shows the total duration again.
        playIcon.setVisibility(View.VISIBLE);
        pauseIcon.setVisibility(View.GONE);
        timerView.setText(this.duration);
        setLoadingVisible(true);
    }

    private void setLoadingVisible(final boolean visible) {

        // Posted to the close button so the change runs on the UI thread; formMode is read when
        // the runnable runs, and the button shows only when visible is true and the mode is not
        // SUBMITTED.
        closeButton.post(new Runnable() {

            @Override
            public void run() {
                if (formMode != FormMode.SUBMITTED && visible) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            }

        });
    }
}
