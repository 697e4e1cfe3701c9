/*
 * Tracks recording and playback for audio attachments in two maps, keyed by ids the caller
 * chooses, and holds which id is currently recording or playing. Callers get an entry with
 * getOrCreateRecorder or getOrCreatePlayer, set the active id, and end it with stopRecording or
 * stopPlaying, which cancel the entry's timer and stop or release its recorder or player. A
 * recording ends through the recorder's state callback, which keeps the file and marks it for
 * upsync, or deletes it, and then informs the recording listener. The constructor registers a
 * phone call listener: an incoming call stops the active playback or recording, or asks the
 * listener to restart, and stopTelephonyListener removes it.
 */
package com.bradarex.customworkflow.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.listener.PhoneCallStateListener;
import com.bradarex.customworkflow.model.AudioPlayer;
import com.bradarex.customworkflow.model.AudioRecorderController;
import com.bradarex.customworkflow.view.audio.PlaybackController;
import com.bradarex.customworkflow.view.audio.RecordingController;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;

public class AudioController extends BaseController  implements PhoneCallStateListener.OnCallReceivedListener,
        AudioRecorderController.OnRecordingFinishedListener{

    /**
     * onRecordingDone receives true when the recording was discarded and false when the file was
     * kept.
     */
    public interface RecordingCallback {
        void onRecordingDone(boolean restart);
        void onRecordingRestart();
        void onRecordingCancelled();
    }

    /**
     * Called after a player is released, with that entry, so the view can refresh it.
     */
    public interface PlayerCallback{
        void onPlayerUpdated(PlaybackController playerInfo);
    }

    private static final Logger logger = Logger.forClass(AudioController.class);

    /**
     * Each AudioController has its own maps, so a new AudioController leaves the entries of any
     * earlier instance alone.
     */
    private HashMap<String, RecordingController> recorders;
    private HashMap<String, PlaybackController> players;

    private Context context;
    private RecordingCallback recordingListener;
    private PlayerCallback playerListener;
    private AttachmentController storage;

    /**
     * A null value means nothing is playing; isPlaying is derived from it, and recordingId works
     * the same way for recording.
     */
    private String playingId;
    private String recordingId;
    private PhoneCallStateListener callStateListener;

    public AudioController(Context context, @NonNull AttachmentController storage){
        this.context = context;
        // A telephony listener is registered on each construction; stopTelephonyListener removes it.
        this.players = new HashMap<>();
        this.recorders = new HashMap<>();
        // Needs context, so it must run after context is assigned.
        initTelephonyListener();
        this.storage = storage;
    }

    public void setRecordingListener(RecordingCallback listener){
        this.recordingListener = listener;
    }

    public void setPlayerListener(PlayerCallback listener){
        this.playerListener = listener;
    }

    public boolean isRecording(){
        return recordingId != null;
    }

    public void setRecordingId(String id){
        recordingId = id;
    }

    public boolean isPlaying(){
        return playingId != null;
    }

    public void setPlayingId(String id){
        playingId = id;
    }

    public String getPlayingId(){
        return playingId;
    }

    public String getRecordingId(){
        return recordingId;
    }

    public void stopRecording(final String id){
        RecordingController recorderInfo;
        AudioRecorderController audioRecorder;

        // A null or empty id is logged and ignored.
        if(TextUtils.isEmpty(id)){
            logger.error("InvalidArguments", "unable to stop audio recorder.");
            return;
        }

        recorderInfo = recorders.get(id);

        if(recorderInfo != null){
            // The elapsed time is reset to 0 so the entry starts from zero when it is reused.
            recorderInfo.getTimer().cancel();
            recorderInfo.setElapsedSeconds(0);

            //stop audio recording
            audioRecorder = recorderInfo.getRecorder();

            if(audioRecorder != null) {
                final RecordingController recorderInfotemp = recorderInfo;
                // The state listener is set before stop() so it is in place when the recorder
                // reports its change of state.
                audioRecorder.setStateListener(new AudioRecorderController.OnRecordingStateListener() {
                    @Override
                    public void onRecordingStateChanged(boolean isRecoring) {
                        // A recorder that still reports recording after stop counts as a failed
                        // recording.
                        boolean status = isRecoring;

                        //clear amplitude list which is filled to timer updates
                        recorderInfotemp.getAmplitudes().clear();

                        String filePath = recorderInfotemp.getFilePath();

                        //Upsync audio file
                        //Removing parent folder from file path
                        String path = filePath.replace(storage.getAttachmentFolder() + File.separator, "");

                        // A failed stop or a missing file deletes the attachment under the id
                        // passed to stopRecording and reports true to the listener.
                        if(status || !new File(filePath).exists()){
                            logger.error("Forms", "Audio recording failed.");
                            storage.deleteAttachment(id, path);
                            status = true;
                        }else {
                            status = false;
                            // A kept file is marked for upsync under the current recordingId
                            // field.
                            storage.markAttachmentForUpsync(recordingId, path);
                        }

                        if(recordingListener != null) recordingListener.onRecordingDone(status);
                        // Cleared after the listener runs, so isRecording is still true inside
                        // onRecordingDone.
                        recordingId = null;
                   }
                });

                audioRecorder.stop();

            } else {
                logger.error("AudioControllerHash", "AudioRecorder not found.");
            }
        }else {
            logger.error("AudioControllerHash", "AudioRecorderInfo not found.");
        }
    }

    public void stopPlaying(String id){
        PlaybackController playerInfo;
        AudioPlayer audioPlayer;

        if(TextUtils.isEmpty(id)){
            logger.error("InvalidArguments", "unable to stop audio player.");
            return;
        }

        //get player info from players list
        playerInfo = players.get(id);

        if(playerInfo != null){
            //cancel timer
            Timer timer = playerInfo.getTimer();

            // The player timer may be absent, so it is null-checked.
            if(timer != null){
                timer.cancel();
            }

            //stop audio player
            audioPlayer = playerInfo.getPlayer();

            if(audioPlayer != null) {
                // The player is released, its listener detached and the reference cleared, so this
                // entry can later take a new player.
                audioPlayer.release();
                audioPlayer.setListener(null);
                playerInfo.setPlayer(null);

                if(playerListener != null) playerListener.onPlayerUpdated(playerInfo);
                // playingId is cleared only when a player was actually stopped.
                setPlayingId(null);
            }else {
                logger.error("AudioControllerHash", "AudioPlayer not found.");
            }
        } else {
            logger.error("AudioControllerHash", "AudioPlayerInfo not found.");
        }
    }

    public RecordingController getOrCreateRecorder(String id){
        RecordingController entry = null;

        // An empty id gives null; an existing id returns its stored entry, so repeated calls with
        // the same id share one entry.
        if(TextUtils.isEmpty(id)) {
            logger.error("InvalidArguments", "Invalid argument to create new audio recorder hash entry.");
        } else if(!recorders.containsKey(id)) {
            entry = new RecordingController();
            recorders.put(id, entry);
        } else {
            entry = recorders.get(id);
        }

        return entry;
    }

    /**
     * Same rules as getOrCreateRecorder, applied to the player map.
     */
    public PlaybackController getOrCreatePlayer(String id){
        PlaybackController entry = null;

        if(TextUtils.isEmpty(id)) {
            logger.error("InvalidArguments", "Invalid argument to create new audio player hash entry.");
        } else if(!players.containsKey(id)) {
            entry = new PlaybackController();
            players.put(id, entry);
        } else {
            entry = players.get(id);
        }

        return entry;
    }

    public boolean hasRecorder(String id){
        return recorders.containsKey(id);
    }

    /**
     * Only looks up, and never creates; a missing or empty id gives null.
     */
    public PlaybackController getPlayer(String id){
        PlaybackController entry = null;

        if(TextUtils.isEmpty(id)) {
            logger.error("InvalidArguments", "Invalid argument to fetch audio player info from hash.");
        } else if(players.containsKey(id)) {
            entry = players.get(id);
        } else {
            logger.detail("AudioControllerHash", "hash doesn't contain key:" + id);
        }

        return entry;
    }

    public RecordingController getRecorder(String id){
        RecordingController recorderInfo = null;

        if(TextUtils.isEmpty(id)) {
            logger.error("InvalidArguments", "Invalid argument to fetch audio recorder info from hash.");
        } else if(recorders.containsKey(id)) {
            recorderInfo = recorders.get(id);
        } else {
            logger.detail("AudioControllerHash", "hash doesn't contain key:" + id);
        }

        return recorderInfo;
    }

    @Override
    public void onRecordingFinished() {
        RecordingController recorderInfo;
        recorderInfo = recorders.get(getRecordingId());

        if(recorderInfo != null) {
            recorderInfo.getTimer().cancel();
            recorderInfo.setElapsedSeconds(0);

            if(recordingListener != null) recordingListener.onRecordingCancelled();
        }else {
            logger.error("AudioControllerHash", "AudioRecorderInfo not found.");
        }

        // Cleared whether or not an entry was found.
        setRecordingId(null);
    }

    public void initTelephonyListener() {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // A new listener is stored in callStateListener, and stopTelephonyListener unregisters the
        // one held there.
        callStateListener = new PhoneCallStateListener(this);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopTelephonyListener() {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE stops call-state updates to this listener.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onCallReceived() {
        // Playback is checked before recording; when a recording listener is set, the decision
        // goes to onRecordingRestart instead of stopping here.
        if(isPlaying()){
            // this is call during Playback
            if(recordingListener == null) {
                stopPlaying(playingId);
            }else{
                recordingListener.onRecordingRestart();
            }
        } else if (isRecording()){
            // this is call during the Recording
            if(recordingListener == null){
                stopRecording(recordingId);
            }else {
                recordingListener.onRecordingRestart();
            }
        }
    }
}
