/*
 * Plain holder pairing a display label with an integer index, both package-visible and settable.
 */
package com.bradarex.customworkflow.view;

public class SelectionItem {
	String label;
	int index;
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
}
