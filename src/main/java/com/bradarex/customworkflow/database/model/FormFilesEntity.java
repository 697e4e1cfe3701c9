/*
 * Describes one file attached to a form field, adding the field id, media type, metadata string
 * and a delete mark to FileBaseEntity.
 */
package com.bradarex.customworkflow.database.model;

import android.text.TextUtils;

import java.util.Locale;

import com.bradarex.customworkflow.model.MediaType;

public class FormFilesEntity extends FileBaseEntity {
	
	private String fieldId;
	/**
	 * Defaults to UNKNOWN so the getter is not null before either setter runs.
	 */
	private MediaType attachmentType = MediaType.UNKNOWN;
	private String metadata;
	private boolean markedForDelete;

	public void setMarkedForDelete(boolean markedForDelete) {
		this.markedForDelete = markedForDelete;
	}
	
	public boolean getMarkedForDelete() {
		return markedForDelete;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
	
	public String getFieldId() {
		return fieldId;
	}
	
	public void setAttachmentType(MediaType attachmentType) {
		this.attachmentType = attachmentType;
	}

	/**
	 * Null or empty gives UNKNOWN. Otherwise the text is upper-cased with Locale.ROOT, so the
	 * result does not depend on the device language, and then passed to MediaType.valueOf, which
	 * throws IllegalArgumentException for text that names no constant.
	 */
	public void setAttachmentType(String type) {
		this.attachmentType = TextUtils.isEmpty(type) ?
					MediaType.UNKNOWN : MediaType.valueOf(type.toUpperCase(Locale.ROOT));
	}

	public MediaType getAttachmentType() {
		return attachmentType;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}
}
