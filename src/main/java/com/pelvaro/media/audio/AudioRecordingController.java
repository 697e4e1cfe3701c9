package com.pelvaro.media.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

/**
 * Audio recorder interface implementation.
 * Internally creates the recorder using {@link AudioRecorder} and communicates with
 * {@link AudioRecorderService} to use the recorder object. Notifies the activity once
 * the recording is finished using {@link RecordingCallbacks} listener.
 */
public class AudioRecordingController {

    private final static String LOG_TAG = AudioRecordingController.class.getName();

    private Activity activity;
    private AudioRecorder recorder;
    private RecordingCallbacks listener;
    private String filePath;
    private AudioQuality quality;
    private AudioFormat format;
    private int maxDuration;

    public int getAmplitude() {
        int amplitude = 0;
        // Returns 0 while no service instance exists.
        AudioRecorderService service = AudioRecorderService.getInstance();
        if(service!=null) {
            amplitude = service.getAmplitude();
        }
        return amplitude;
    }

    /**
     * Interface feedback to notify recording events to client.
     */
    public interface RecordingCallbacks {
        void onRecordingStarted(Context context);

        void onRecordingMedia(RecordedAudio configRecording);

        void onRecordingEnded();

        void onRecordingTimeout();
    }

    /**
     * @param activity   Client activity.
     * @param filePath   Audio file path to store.
     * @param quality    Audio sampling quality.
     * @param format     Audio format.
     * @param maxDuration Maximum recording duration in seconds.
     * @param listener   RecordingCallbacks implemented object to pass recording events back to client.
     */
    public AudioRecordingController(Activity activity, RecordingCallbacks listener, String filePath,
                                    AudioQuality quality, AudioFormat format, int maxDuration) {
        this.activity = activity;
        this.listener = listener;
        this.filePath = filePath;
        this.quality = quality;
        this.format = format;
        this.maxDuration = maxDuration;

        recorder = new AudioRecorder(this.filePath, this.format, this.quality, this.maxDuration);
    }

    /**
     * Start Audio recording.
     */
    public void startRecording() {
        Intent intent = new Intent(activity, AudioRecorderService.class);
        intent.putExtra("audioRecordingMessenger", new Messenger(new ServiceMessageHandler()));
        intent.putExtra("audioRecordingStart", true);
        intent.putExtra("audioRecorderObject", recorder);
        intent.putExtra("audioFormat", format);
        intent.putExtra("audioQuality", quality);

        activity.startService(intent);
    }

    /**
     * Pause Audio recording. (Supported only from Android API 24).
     */
    public void pauseRecording() {

        Bundle data = new Bundle();

        data.putString("audioRecordingPause", "audioRecordingPause");

        sendMessage2(data);

    }

    /**
     * Resume Audio recording. (Supported only from Android API 24).
     */
    public void resumeRecording() {
        Bundle data = new Bundle();

        data.putString("audioRecordingResume", "audioRecordingResume");

        sendMessage2(data);
    }

    /**
     * Stop Audio recording.
     */
    public void stopRecording() {

        Bundle data = new Bundle();

        data.putString("audioRecordingStop", "audioRecordingStop");

        sendMessage2(data);

    }

    /**
     * Throws NullPointerException if the service instance is already gone.
     */
    public void stopService(){
        AudioRecorderService.getInstance().stopSelf();
    }

    /**
     * Send commands to service.
     *
     * @param data Messenger command to service.
     */
    private void sendMessage2(Bundle data) {

        if (AudioRecorderService.getHandler() != null) {
            Message msg = Message.obtain();
            msg.setData(data);
            AudioRecorderService.getHandler().sendMessage(msg);
        }
    }

    /**
     * Service command handling for recording events.
     */
    class ServiceMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            if (null != msg && null != msg.getData()) {

                if (msg.getData().containsKey("audioRecordingStart")) {

                    if (listener != null) {
                        listener.onRecordingStarted(activity);
                    }

                } else if (msg.getData().containsKey("audioRecordingPause")) {

                    if (listener != null) {
                        listener.onRecordingEnded();
                    }

                } else if (msg.getData().containsKey("audioRecordingResume")) {

                    if (listener != null) {
                        listener.onRecordingStarted(activity);
                    }

                } else if (msg.getData().containsKey("audioRecordingStop")) {

                    // In this branch listener is null checked before each call.
                    if (msg.getData().containsKey("audioRecordingMedia")) {

                        RecordedAudio recording = (RecordedAudio) msg.getData().getSerializable(
                                "audioRecordingMedia");
                        if (listener != null) listener.onRecordingMedia(recording);

                    } else {

                        if (listener != null) listener.onRecordingMedia(null);

                        Log.e(LOG_TAG, "Audio recording failed.");
                    }

                    if (listener != null) {
                        listener.onRecordingEnded();
                    }

                    // The service is stopped only after a normal stop. A timeout reply does not
                    // stop it here.
                    stopService();

                } else if (msg.getData().containsKey("audioRecordingTimedout")) {

                    // A timeout without media only logs, and onRecordingTimeout is not called in
                    // that case.
                    if (msg.getData().containsKey("audioRecordingMedia")) {

                        RecordedAudio recording = (RecordedAudio) msg.getData().getSerializable(
                                "audioRecordingMedia");
                        if (listener != null) {
                            listener.onRecordingMedia(recording);
                            listener.onRecordingTimeout();
                        }

                    } else {
                        Log.e(LOG_TAG, "Audio recording failed.");
                    }

                    if (listener != null) {
                        listener.onRecordingEnded();
                    }
                }
            }
            super.handleMessage(msg);
        }
    }
}
