/*
 * The four combinations of whether content changed and whether it is empty.
 */
package com.bradarex.customworkflow.model;

public enum ContentChangeState {

    CONTENT_CHANGED,
    CONTENT_CHANGED_AND_EMPTY,
    CONTENT_NOT_CHANGED,
    CONTENT_NOT_CHANGED_AND_EMPTY
}
