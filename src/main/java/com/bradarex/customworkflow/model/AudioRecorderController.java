/*
 * Drives an AudioRecordingController and relays its callbacks to two optional listeners and an
 * ongoing notification. The constructor creates the recorder with this object as its callback
 * target, and start, pause, resume and stop forward to it. When recording starts, an ongoing
 * notification is posted under id 333, and when recording ends it is cancelled. Each media result
 * is stored and reported to the state listener, and a timeout is reported to the finished
 * listener.
 */
package com.bradarex.customworkflow.model;

import android.app.Activity;
import android.content.Context;

import com.pelvaro.media.audio.AudioFormat;
import com.pelvaro.media.audio.AudioQuality;
import com.pelvaro.media.audio.AudioRecordingController;
import com.pelvaro.media.audio.RecordedAudio;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.notifications.push.FormNotificationHelper;

public class AudioRecorderController implements AudioRecordingController.RecordingCallbacks {

    private AudioRecordingController recorder;
    /**
     * Holds the last media handed over by onRecordingMedia. It becomes null after a callback with
     * no media.
     */
    private RecordedAudio recording;
    private OnRecordingStateListener stateListener;
    private OnRecordingFinishedListener finishedListener;
    private FormNotificationHelper notificationHelper;

    public void setStateListener(OnRecordingStateListener listener) {
        this.stateListener = listener;
    }

    public void setFinishedListener(OnRecordingFinishedListener listener) {
        this.finishedListener = listener;
    }

    public AudioRecorderController(Activity context, String fileName, AudioQuality audioQuality, AudioFormat audioFormat, int timeOut) {
        recorder = new AudioRecordingController(context, this, fileName, audioQuality, audioFormat, timeOut);
    }

    public void start() {
        recorder.startRecording();
    }

    public void stop() {
        if (recorder != null) {
            recorder.stopRecording();
        }
    }

    public void pause() {
        recorder.pauseRecording();
    }

    public void resume() {
        recorder.resumeRecording();
    }

    @Override
    public void onRecordingMedia(RecordedAudio media) {
        recording = media;
        if (this.stateListener != null) {
            // The flag is true when media is null and false when a recording object arrived.
            this.stateListener.onRecordingStateChanged((media == null) ? true : false);
        }
    }

    @Override
    public void onRecordingTimeout() {
        if (this.finishedListener != null) {
            this.finishedListener.onRecordingFinished();
        }
    }

    @Override
    public void onRecordingStarted(Context context) {
        // A new helper is created on every start, replacing any earlier one. onRecordingEnded can
        // cancel only after a start has created it.
        notificationHelper = new FormNotificationHelper(context);
        // Id 333 must match the id cancelled in onRecordingEnded.
        notificationHelper.showOngoingNotification(333,
                R.drawable.audio_recording_notification,
                R.string.audioNotificationTicker,
                R.string.audioNotificationTitle,
                R.string.audioNotificationContent,
                "uncategorizedNotification");
    }

    @Override
    public void onRecordingEnded() {
        if (notificationHelper != null) {
            notificationHelper.cancelOngoingNotification(333);
        }
    }

    /**
     * Returns the recorder's current amplitude rather than a state code.
     */
    public int getState() {
        return recorder.getAmplitude();
    }

    public interface OnRecordingStateListener {
        public void onRecordingStateChanged(boolean isRecording);
    }

    public interface OnRecordingFinishedListener {
        public void onRecordingFinished();
    }


}
