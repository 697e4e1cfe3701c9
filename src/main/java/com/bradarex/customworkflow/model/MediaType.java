/*
 * Media kinds, each carrying the lowercase string that getValue returns.
 */
package com.bradarex.customworkflow.model;

public enum MediaType {

    AUDIO("audio"),
    IMAGE("image"),
    VIDEO("video"),
    DRAWING("drawing"),
    UNKNOWN("unknown");

    String value;

    MediaType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
