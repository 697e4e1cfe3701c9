package com.bradarex.customworkflow.view.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.bradarex.customworkflow.model.AudioPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls the player position on a timer and reports it to the progress listener.
 */
public class PlaybackController {

	// timer used for updating the progress bar
	private Timer timer;
	private boolean playing;
	private AudioPlayer player;
	private String path;
	private PlaybackViewHolder viewHolder;
	private ProgressListener progressListener;
	
	/**
	 * createTimer must run before startProgressUpdates, which schedules on this timer.
	 */
	public void createTimer(){
		// new timer to schedule our progress updates
		timer = new Timer();
	}
	
	public AudioPlayer createPlayer(Context context, Uri mediaUri, Bundle savedInstanceState){
		player = new AudioPlayer(context, mediaUri, savedInstanceState);
		return player;
	}
	
	public void setProgressListener(ProgressListener listener){
		this.progressListener = listener;
	}
	
	public void startProgressUpdates() {
		// Schedule a TimerTask object to periodically post a Runnable that handles updating the
        // user-interface components. Note that the "1's" and "200" represent values in
        // milliseconds.
		TimerTask prgTask = new TimerTask() {
			
			@Override
			public void run() {
				if(progressListener != null){
					// Runs on the timer thread, not the UI thread, so the listener must hand off
					// any view updates itself.
					progressListener.onPositionChanged(player.getPosition());
				}
			}
		};
        // First report after 1 ms, then every 200 ms until the timer is cancelled.
        timer.schedule(prgTask, 1, 200);
    }

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return the player
	 */
	public AudioPlayer getPlayer() {
		return player;
	}
	
	/**
	 * @return the timer
	 */
	public Timer getTimer() {
		return timer;
	}


	public void setPlaying(boolean playing){
		this.playing = playing;
	}
	
	public boolean isPlaying() {
		return playing;
	}

	/**
	 * @param player the player to set
	 */
	public void setPlayer(AudioPlayer player) {
		this.player = player;
	}

	/**
	 * @param holder the viewHolder to set
	 */
	public void setViewHolder(PlaybackViewHolder holder) {
		this.viewHolder = holder;
	}
	
	/**
	 * @return the viewHolder
	 */
	public PlaybackViewHolder getViewHolder() {
		return viewHolder;
	}

}
