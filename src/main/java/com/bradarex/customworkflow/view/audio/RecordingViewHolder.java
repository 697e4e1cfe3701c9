package com.bradarex.customworkflow.view.audio;

import android.view.View;
import android.widget.ImageView;

import com.bradarex.customworkflow.fragments.viewadapters.FileFieldAdapter;

/**
 * Holds the views, click listener and adapter of one recording row.
 */
public class RecordingViewHolder{

	private ImageView startIcon;
	private ImageView stopIcon;
	private View recordView;
	private View pauseView;
	private View.OnClickListener clickListener;
	private FileFieldAdapter adapter;
	
	/**
	 * @param mAdapter the adapter to set
	 */
	public void setAdapter(FileFieldAdapter mAdapter) {
		this.adapter = mAdapter;
	}
	
	/**
	 * @return the adapter
	 */
	public FileFieldAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * @return the startIcon
	 */
	public ImageView getStartIcon() {
		return startIcon;
	}
	/**
	 * @param startIcon the startIcon to set
	 */
	public void setStartIcon(ImageView startIcon) {
		this.startIcon = startIcon;
	}
	/**
	 * @return the stopIcon
	 */
	public ImageView getStopIcon() {
		return stopIcon;
	}
	/**
	 * @param stopIcon the stopIcon to set
	 */
	public void setStopIcon(ImageView stopIcon) {
		this.stopIcon = stopIcon;
	}
	
	/**
	 * @return the recordView
	 */
	public View getRecordView() {
		return recordView;
	}
	/**
	 * @param recordView the recordView to set
	 */
	public void setRecordView(View recordView) {
		this.recordView = recordView;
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
	 * @param clickListener the clickListener to set
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
}
