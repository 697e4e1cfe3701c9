/*
 * Bundles three values handed around together: a boxed field-error flag, a Data value and a
 * ContentChangeState. The constructor sets all three, and the setters can change them later.
 */
package com.bradarex.customworkflow.database.model;

import com.bradarex.customworkflow.model.ContentChangeState;

import io.swagger.client.model.Data;

public class CustomSaveResult {

    private ContentChangeState mContentState;
    /**
     * Boxed Boolean, so it can be null; unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean mFieldError;
    private Data mData;

    public CustomSaveResult(Boolean fieldError, Data data, ContentChangeState contentState) {
        this.mFieldError = fieldError;
        this.mData = data;
        this.mContentState = contentState;
    }

    public Boolean getFieldError() {
        return mFieldError;
    }

    public void setFieldError(Boolean fieldError) {
        this.mFieldError = fieldError;
    }

    public Data getData() {
        return mData;
    }

    public void setData(Data data) {
        this.mData = data;
    }

    public ContentChangeState getContentState() {
        return mContentState;
    }

    public void setContentState(ContentChangeState contentState) {
        this.mContentState = contentState;
    }

}
