package com.pelvaro.media.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Runs one {@link AudioRecorder} in a service, so recording goes on while the screen changes.
 * Started by {@link AudioRecordingController} with the recorder and a messenger for replies; takes
 * pause, resume and stop commands through {@link #getHandler()} and answers each on the messenger.
 */
public class AudioRecorderService extends Service implements AudioRecorder.RecordingListener {
    private static final String LOG_TAG = AudioRecorderService.class.getName();

    /**
     * Static so the controller can reach the running service; set in onCreate and cleared in
     * onDestroy.
     */
    private static AudioRecorderService instance;
    private static Handler handler;

    private AudioRecorder recorder;
    private Messenger messenger;

    /** The running service, or null when none runs. */
    public static AudioRecorderService getInstance() {
        return instance;
    }

    /** The handler that takes the controller's commands, or null when no service runs. */
    public static Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Commands run on the main looper, the thread of the service's lifecycle callbacks, so
        // recorder and messenger are touched from one thread.
        handler = new CommandHandler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start intent sets anything up; a null intent, or one without the flag, is
        // ignored.
        if (intent != null && intent.getBooleanExtra("audioRecordingStart", false)) {
            messenger = intent.getParcelableExtra("audioRecordingMessenger");
            recorder = intent.getParcelableExtra("audioRecorderObject");
            AudioFormat format = (AudioFormat) intent.getSerializableExtra("audioFormat");
            AudioQuality quality = (AudioQuality) intent.getSerializableExtra("audioQuality");
            // If the recorder extra is missing, getParcelableExtra gives null and this call
            // throws.
            recorder.initialize(this, quality, format);
            if (recorder.prepareRecorder()) {
                recorder.startRecording();
                // The key alone names the event; the controller receives one message per event.
                reply("audioRecordingStart", null);
            } else {
                // A recorder that can't be prepared ends at once, without media.
                recorder.releaseRecorder();
                recorder = null;
                reply("audioRecordingStop", null);
            }
        }
        // The service is not restarted with a null intent after its process is killed, since the
        // recorder could not be rebuilt.
        return START_NOT_STICKY;
    }

    /** The recorder's current amplitude, 0 when nothing records. */
    public int getAmplitude() {
        return recorder != null ? recorder.getAmplitude() : 0;
    }

    @Override
    public void onRecordingFinished(RecordedAudio recordedAudio) {
        // A recorder that ends by itself is reported as a timeout, with its media attached.
        reply("audioRecordingTimedout", recordedAudio);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        instance = null;
        handler = null;
        super.onDestroy();
    }

    private void reply(String key, RecordedAudio media) {
        // Without a messenger (no start intent seen yet) events are dropped.
        if (messenger == null) {
            return;
        }
        Bundle data = new Bundle();
        // The value repeats the key; readers tell events apart with containsKey.
        data.putString(key, key);
        if (media != null) {
            data.putSerializable("audioRecordingMedia", media);
        }
        Message message = Message.obtain();
        message.setData(data);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Recording event could not be sent: " + e.getMessage());
        }
    }

    /** Carries out the controller's pause, resume and stop commands. */
    private class CommandHandler extends Handler {
        CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Commands that arrive before a recording has started, or after it has stopped, are
            // ignored.
            if (recorder == null) {
                return;
            }
            if (data.containsKey("audioRecordingPause")) {
                recorder.pauseRecording();
                reply("audioRecordingPause", null);
            } else if (data.containsKey("audioRecordingResume")) {
                recorder.resumeRecording();
                reply("audioRecordingResume", null);
            } else if (data.containsKey("audioRecordingStop")) {
                recorder.stopRecording();
                // The recording is taken before recorder is cleared, so a second stop is ignored.
                reply("audioRecordingStop", recorder.getRecording());
                recorder = null;
            }
        }
    }
}
