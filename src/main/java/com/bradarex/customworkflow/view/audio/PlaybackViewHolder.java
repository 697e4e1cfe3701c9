package com.bradarex.customworkflow.view.audio;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one playback row.
 */
public class PlaybackViewHolder{

	private ImageView iconView;
	private View playView;
	private View pauseView;
	private TextView timeLabel;
	
	
	
	/**
	 * @return the playView
	 */
	public View getPlayView() {
		return playView;
	}
	/**
	 * @param playView the playView to set
	 */
	public void setPlayView(View playView) {
		this.playView = playView;
	}
	/**
	 * @return the pauseView
	 */
	public View getPauseView() {
		return pauseView;
	}
	/**
	 * @param pauseView the pauseView to set
	 */
	public void setPauseView(View pauseView) {
		this.pauseView = pauseView;
	}

	/**
	 * @param timeLabel the timeLabel to set
	 */
	public void setTimeLabel(TextView timeLabel) {
		this.timeLabel = timeLabel;
	}

	/**
	 * @param iconView the iconView to set
	 */
	public void setIconView(ImageView iconView) {
		this.iconView = iconView;
	}
	
}
