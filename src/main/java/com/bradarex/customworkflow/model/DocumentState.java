/*
 * Mutable holder for a document's modified and read-only flags and its text buffer. getContent
 * returns the live StringBuilder, so edits through it change this state without setting modified.
 */
package com.bradarex.customworkflow.model;

public class DocumentState {

    private boolean modified = false;
    private boolean readOnly;
    private StringBuilder content = new StringBuilder();

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public StringBuilder getContent() {
        return content;
    }

    public void setContent(StringBuilder content) {
        this.content = content;
    }
}
