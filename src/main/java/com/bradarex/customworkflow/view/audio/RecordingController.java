package com.bradarex.customworkflow.view.audio;

import android.app.Activity;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.media.audio.AudioFormat;
import com.pelvaro.media.audio.AudioQuality;
import com.bradarex.customworkflow.controller.SyncItem;
import com.bradarex.customworkflow.model.AudioRecorderController;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks recording time, the recorder and its row, and collects amplitudes for the waveform.
 */
public class RecordingController {

	private static final Logger logger = Logger.forClass(RecordingController.class);
	private static final String TAG = RecordingController.class.getName();
	
	// new timer to schedule our progress updates
	private Timer timer;
	
	// current recorder state ( START, RESUME )
	public static enum RecordingState{START, RESUME}
	private RecordingState state = null;
	
	/**
	 * Tick period of the recording timer in milliseconds.
	 */
	public static final int INTERVAL = 40;
	
	// timer time variables
	private int elapsedSeconds;
	/**
	 * Millisecond counter within the current second; reset to 0 at each full second.
	 */
	private int elapsedMillis = 0;
	private int remainingSeconds;
	private AudioRecorderController recorder;
	private boolean paused;
	private String filePath;
	private ProgressListener progressListener;
	private RecordingViewHolder viewHolder;
	private ArrayList<Float> amplitudes = new ArrayList<Float>();
	private SyncItem item;
	private List<SyncItem> items;

	/**
	 * Method to create audio recorder controller
	 * 
	 * @param context
	 * @param filePath path to save recording
	 * @param audioQuality quality of audio recording 
	 * @param audioFormat format of audio recording
	 * @param maxDuration duration of audio recording
	 * @return the created recorder controller
	 */
	public AudioRecorderController createRecorder(Activity context, String filePath, AudioQuality audioQuality, AudioFormat audioFormat, int maxDuration) {
		this.filePath = filePath;
		recorder = new AudioRecorderController(context, filePath, audioQuality, audioFormat, maxDuration);
		return recorder;
	}
	
	/**
	 * Method to set remaining audio duration to record
	 * 
	 * @param remaining time remaining
	 */
	public void setRemainingSeconds(int remaining) {
		this.remainingSeconds = remaining;
	}
	
	/**
	 * Method to start recording timer
	 */
	public void startTimer() {
		
		// Schedule a runnable to update the recorder timer text
        timer.schedule(new TimerTask() {
        	
            @Override
            public void run() {
                // increase the timer counters
                elapsedMillis += INTERVAL;
                if(progressListener != null){
                	// Called on every 40 ms tick, before the second counters are updated, and from
                	// the timer thread.
                	progressListener.onTimeChanged(elapsedSeconds, recorder.getState());
                }
                
                // update the counter variables
                if (elapsedMillis % 1000 == 0) {
                	elapsedSeconds += 1;
                	// Remaining time is counted down here and is not clamped at zero.
                	remainingSeconds -= 1;
                	elapsedMillis = 0;
                }
            }
        }, 1, INTERVAL);
    }
	
	/**
	 * Method to get list amplitude of recording
	 * 
	 * @return list of amplitude
	 */
	public ArrayList<Float> getAmplitudes() {
		// The same list instance is returned, so callers share and change it.
		return amplitudes;
	}
	
	/**
	 * Creates the timer used for the recording progress updates
	 */
	public void createTimer(){
		timer = new Timer();
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * Method to attach listener for timer events
	 * 
	 * @param listener
	 */
	public void setProgressListener(ProgressListener listener){
		this.progressListener = listener;
	}
	
	public void setElapsedSeconds(int elapsedSeconds) {
		this.elapsedSeconds = elapsedSeconds;
	}
	
	/**
	 * Returns elapsed seconds
	 * 
	 * @return elapsed seconds
	 */
	public int getElapsedSeconds() {
		return elapsedSeconds;
	}
	
	/**
	 * @return the recorder
	 */
	public AudioRecorderController getRecorder() {
		return recorder;
	}

	/**
	 * @return the timer
	 */
	public Timer getTimer() {
		return timer;
	}

	/**
	 * @param paused the paused to set
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * @return the paused
	 */
	public boolean isPaused() {
		return paused;
	}

	/**
	 * @param holder the viewHolder to set
	 */
	public void setViewHolder(RecordingViewHolder holder) {
		this.viewHolder = holder;
	}
	
	/**
	 * @return the viewHolder
	 */
	public RecordingViewHolder getViewHolder() {
		return viewHolder;
	}

	/**
	 * @param recorder the recorder to set
	 */
	public void setRecorder(AudioRecorderController recorder) {
		this.recorder = recorder;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(RecordingState state) {
		this.state = state;
	}
	
	/**
	 * @return the state
	 */
	public RecordingState getState() {
		return state;
	}

	/**
	 * @return the item
	 */
	public SyncItem getItem() {
		return item;
	}

	/**
	 * @param item the item to set
	 */
	public void setItem(SyncItem item) {
		this.item = item;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List<SyncItem> items) {
		this.items = items;
	}
	
	public List<SyncItem> getItems() {
		return items;
	}
}
