/*
 * Records microphone audio to a file with AAC encoding and a maximum length, and wraps the
 * finished file in a RecordedAudio. It is Parcelable so it can travel in an Intent, but only the
 * path, max duration, container code and timestamps cross the parcel. The receiving side must call
 * initialize to supply a new MediaRecorder, listener, quality and format before prepareRecorder.
 * The expected order is initialize, prepareRecorder, startRecording, optional pause and resume,
 * then stopRecording. Reaching the max duration runs the same stop through onInfo and reports the
 * result to the listener.
 */
package com.pelvaro.media.audio;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.text.DecimalFormat;

public class AudioRecorder implements MediaRecorder.OnInfoListener, Parcelable {

    private final static String LOG_TAG = AudioRecorder.class.getName();

    public static final Creator<AudioRecorder> CREATOR = new Creator<AudioRecorder>() {
        @Override
        public AudioRecorder createFromParcel(Parcel in) {
            return new AudioRecorder(in);
        }

        @Override
        public AudioRecorder[] newArray(int size) {
            return new AudioRecorder[size];
        }
    };
    private String outputPath;
    private AudioQuality quality;
    private AudioFormat format;
    private int maxDuration;
    private int outputFormat;
    private RecordedAudio recording;
    private RecordingListener listener;
    private MediaRecorder recorder;
    private long startTime;
    private long stopTime;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other corrupts the values. Quality, format, listener and recorder are left null here until
     * initialize.
     */
    protected AudioRecorder(Parcel in) {
        outputPath = in.readString();
        maxDuration = in.readInt();
        outputFormat = in.readInt();
        startTime = in.readLong();
        stopTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(outputPath);
        dest.writeInt(maxDuration);
        dest.writeInt(outputFormat);
        dest.writeLong(startTime);
        dest.writeLong(stopTime);

    }

    public int getAmplitude() {
        // Returns 0 when no recorder exists, that is before initialize or after release.
        return recorder != null ? recorder.getMaxAmplitude() : 0;
    }

    public void initialize(RecordingListener listener, AudioQuality quality, AudioFormat format) {

        this.recorder = new MediaRecorder();
        this.listener = listener;
        this.quality = quality;
        this.format = format;
    }

    /**
     * Instantiate this class. maxDuration is in seconds.
     */
    public AudioRecorder(String outputPath, AudioFormat format, AudioQuality quality, int
            maxDuration) {

        this.outputPath = outputPath;
        this.format = format;
        // The container code is fixed here from the constructor's format; a format passed later to
        // initialize does not change it.
        this.outputFormat = toOutputFormat(format);
        this.quality = quality;
        this.maxDuration = maxDuration;
    }

    private int toOutputFormat(AudioFormat format) {

        int outputFormat = MediaRecorder.OutputFormat.MPEG_4;

        // M4A and MP4 both map to MPEG_4 and 3GP to THREE_GPP; any other value logs and keeps
        // MPEG_4. A null format throws NullPointerException, because switching on a null enum
        // does.
        switch (format) {
            case ENUM_AUDIO_FORMAT_M4A:
                outputFormat = MediaRecorder.OutputFormat.MPEG_4;
                break;
            case ENUM_AUDIO_FORMAT_MP4:
                outputFormat = MediaRecorder.OutputFormat.MPEG_4;
                break;
            case ENUM_AUDIO_FORMAT_3GP:
                outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
                break;
            default:
                Log.w(LOG_TAG, "Unsupported audio format found. Will set MPEG_4 as default.");
                break;
        }

        return outputFormat;
    }

    /**
     * Call this method and check return value for success or failure for initializing recorder for
     * recording.
     */
    public boolean prepareRecorder() {
        // Needs initialize to have run, since only initialize creates the MediaRecorder.
        boolean isSuccess = true;

        // MediaRecorder requires the source before the output format, and the format before the
        // file and encoder; reordering these setters throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(outputFormat);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Bit rate is 16 times the quality value, which is also the sampling rate: a value of
        // 44100 gives 705600 bits per second.
        recorder.setAudioEncodingBitRate(16 * quality.getValue());
        recorder.setAudioSamplingRate(quality.getValue());
        recorder.setOnInfoListener(this);

        // Seconds to milliseconds, so 60 becomes 60000.
        recorder.setMaxDuration(maxDuration * 1000);

        try {
            // Only an IOException is caught and turned into false.
            recorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed, Error: " + e.getMessage());
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Start recording.
     */
    public void startRecording() {
        if(recorder!=null) {
            // Timestamps come from elapsedRealtime in milliseconds, and pauses are not subtracted,
            // so paused time counts toward the recorded length.
            startTime = SystemClock.elapsedRealtime();
            recorder.start();
        }else{
            Log.e(LOG_TAG,"Failed to start recorder as recorder object is null");
        }
    }

    /**
     * Resume recording. (Supports only from Android API 24)
     */
    public void resumeRecording() {

        // No action below API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Pause and resume exist from API 24 (N); on older devices both methods do nothing.
            if(recorder!=null) {
                recorder.resume();
            }else{
                Log.e(LOG_TAG,"Failed to resume recorder as recorder object is null");
            }
        }
    }

    /**
     * Stop recording.
     */
    public void stopRecording() {
        if(recorder!=null) {
            // Stops, timestamps, releases the recorder, then builds the RecordedAudio.
            // getRecording returns null until this has run, and a second stop only logs because
            // the recorder is now null.
            recorder.stop();
            stopTime = SystemClock.elapsedRealtime();

            releaseRecorder();

            recording = new RecordedAudio(outputPath, formatElapsedTime(), getElapsedTime(),
                    format, quality);
        }else{
            Log.e(LOG_TAG,"Failed to stop recorder as recorder object is null");
        }
    }

    /**
     * Pause recording. (Supports only from Android API 24)
     */
    public void pauseRecording() {

        // No action below API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(recorder!=null) {
                recorder.pause();
            }else{
                Log.e(LOG_TAG,"Failed to pause recorder as recorder object is null");
            }

        }
    }

    /**
     * Get RecordedAudio object.
     */
    public RecordedAudio getRecording() {
        return this.recording;
    }

    private long getElapsedTime() {
        return stopTime - startTime;
    }

    private String formatElapsedTime() {
        // elapsed realtime is in milliseconds; format as seconds
        long totalTime = (stopTime - startTime) / 1000;
        // Seconds are truncated before splitting: 3725000 ms gives 3725 s, hours 1, minutes (3725
        // - 3600) / 60 = 2, seconds 5, so the text is "01:02:05".
        long totalHours = totalTime / 60 / 60;
        long totalMins = (totalTime - (totalHours * 60 * 60)) / 60;
        long totalSec = totalTime - (totalHours * 60 * 60) - (totalMins * 60);

        DecimalFormat formatter = new DecimalFormat("00");
        String duration;
        // The hours field appears only from one hour up; 125 s shows as "02:05".
        if(totalHours > 0) {
            duration = formatter.format(totalHours) + ":" + formatter.format(totalMins) + ":" + formatter.format(totalSec);
        }else {
            duration = formatter.format(totalMins) + ":" + formatter.format(totalSec);
        }
        return duration;
    }

    /**
     * Gracefully release media recorder.
     */
    public void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            // Nulling the field lets getAmplitude and the other null checks see that the recorder
            // is gone.
            recorder = null;
        }else{
            Log.e(LOG_TAG,"Failed to destroy recorder as recorder object is null");
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.i(LOG_TAG, "onInfo called, reason code: " + what);
        // Other info codes are only logged. On max duration the recording is stopped and handed to
        // the listener that initialize supplied.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
            listener.onRecordingFinished(recording);
        }
    }

    /**
     * Interface to get callback when recording is finished on reaching maximum duration.
     */
    public interface RecordingListener {
        void onRecordingFinished(RecordedAudio recordedAudio);
    }
}
