/*
 * Adds a parent id and a content hash to BaseEntity for file records; getHash gives "" rather than
 * null before any setHash call.
 */
package com.bradarex.customworkflow.database.model;

public class FileBaseEntity extends BaseEntity {

	private long parentId;		// Form Id or Template Id
	private String hash = "";
	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getHash() {
		return hash;
	}
	
}
