package com.bradarex.customworkflow.database.model;

/**
 * The body text of a template or form (FormBody table).
 */
public class FormBodyEntity {
    /**
     * Null until setFormBody is called; the class holds nothing else.
     */
    private String formBody;

    public String getFormBody() {
        return formBody;
    }

    public void setFormBody(String formBody) {
        this.formBody = formBody;
    }
}
