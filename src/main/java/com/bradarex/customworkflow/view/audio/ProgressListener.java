package com.bradarex.customworkflow.view.audio;

/**
 * Callback for both playback and recording progress; each controller calls only its own method.
 */
public interface ProgressListener {

	/**
	 * Method that gets the position of the PlaybackController.
	 * @param currentPosition the current position of the PlaybackController
	 */
	public void onPositionChanged(int currentPosition);
	
    /**
     * Method to update time, called from the recording timer
     * @param elapsedSeconds : number of seconds elapsed after starting recording
     * @param state : current state of the recorder
     */
    public void onTimeChanged(int elapsedSeconds, int state);
}
