/*
 * Pairs a Form with a Submission in two public fields. Callers can use them directly or through
 * the getters and setters.
 */
package com.bradarex.customworkflow.database.model;

import io.swagger.client.model.Form;
import io.swagger.client.model.Submission;

public class CustomFormObject {
    /**
     * Public, so direct assignment bypasses the setters.
     */
    public Form formObject;
    public Submission submissionObject;

    /**
     * Get Custom Form Object
     */
    public Form getFormObject() {
        return formObject;
    }

    public void setFormObject(Form formObject) {
        this.formObject = formObject;
    }


    /**
     * Get Submission Object
     */
    public Submission getSubmissionObject() {
        return submissionObject;
    }

    public void setSubmissionObject(Submission submissionObject) {
        this.submissionObject = submissionObject;
    }
}
