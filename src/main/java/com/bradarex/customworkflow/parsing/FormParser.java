/*
 * Deserializes form JSON into swagger models through one JSON instance held per parser. For NEW
 * mode the string is a template and becomes the form. For any other mode it is a submission: its
 * formId is used to load the stored template, which is parsed as the form and attached alongside
 * the submission. Failures are logged and yield null. A static helper separately lists the
 * distinct field odata types of a template.
 */
package com.bradarex.customworkflow.parsing;

import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.database.model.CustomFormObject;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.utils.EntityUtils;

import io.swagger.client.ApiClient;
import io.swagger.client.JSON;
import io.swagger.client.model.Field;
import io.swagger.client.model.Form;
import io.swagger.client.model.Page;
import io.swagger.client.model.Submission;

public class FormParser {
    private static final Logger logger = Logger.forClass(FormParser.class);

    private JSON json;

    public FormParser() {
        json = new JSON(new ApiClient());
    }

    public String serialize(Submission submission) {
        return json.serialize(submission);
    }

    /*
        Parse JSON and set form objects to CustomFormObject.
     */
    public CustomFormObject parseFormObject(String jsonString, FormMode formMode) {
        // Stays null on every failure path: an empty string, a missing template, or any thrown
        // exception.
        CustomFormObject customFormObject = null;
        try {
            if (TextUtils.isEmpty(jsonString)) {
                logger.error("JSON", "JSON String is empty.");
                return customFormObject;
            }

            CustomFormObject parsedObject = new CustomFormObject();
            // If FormMode is NEW, it indicates templateBody. So parse jsonString to get Form.
            if (formMode == FormMode.NEW) {
                Form form = parseForm(jsonString);
                parsedObject.setFormObject(form);
            } else {
                // Else FormMode indicates formBody of In Progress Forms/ Completed Forms. So
                // parse jsonString to get Submission.
                Submission submission = parseSubmission(jsonString);
                // A null submission skips this block, so the result is a CustomFormObject with
                // neither part set rather than null.
                if (submission != null) {
                    String formId = submission.getFormId();
                    // Yields null unless exactly one stored template has this server id.
                    String templateBody = EntityUtils.findTemplateBody(formId);
                    if (TextUtils.isEmpty(templateBody)) {
                        logger.error("JSON", "Error fetching template body");
                        return customFormObject;
                    }

                    Form form = parseForm(templateBody);
                    parsedObject.setFormObject(form);
                    parsedObject.setSubmissionObject(submission);
                }
            }
            customFormObject = parsedObject;
        } catch (Exception e) {
            logger.error("JSON", "Exception occured during deserializing JSON to object. Error: "
                    + e.getMessage());
        }

        return customFormObject;
    }

    public Submission parseSubmission(String jsonString) {
        return json.deserialize(jsonString, Submission.class);
    }

    public Form parseForm(String jsonString) {
        return json.deserialize(jsonString, Form.class);
    }

    /**
     * Lists each field's odata type once, in first-seen order, joined by commas. For example,
     * types A, AB, A give "A,AB", because the third A finds ",A," in ",A,AB,".
     */
    public static String getFieldOdataTypes(String templateBody) {
        JSON json = new JSON(new ApiClient());
        Form form = json.deserialize(templateBody, Form.class);

        StringBuilder fieldOdataTypes = new StringBuilder();
        for (Page page : form.getPages()) {
            for (Field field : page.getFields()) {
                // Whole entries are compared, so a type contained in an earlier one still counts.
                if (!("," + fieldOdataTypes).contains("," + field.getOdataType() + ",")) {
                    fieldOdataTypes.append(field.getOdataType()).append(",");
                }
            }
        }
        // Removes the comma left by the last append; a template with no fields returns an empty
        // string.
        if (!TextUtils.isEmpty(fieldOdataTypes.toString())) {
            fieldOdataTypes.deleteCharAt(fieldOdataTypes.length() - 1);
        }
        return fieldOdataTypes.toString();
    }
}
