/*
 * Holds static helpers used around form handling. It picks the data access object for a form mode
 * and builds a comma-joined summary of a submission's values in page and field order. It creates a
 * new in-progress form entity whose title is made unique against existing forms. It decides
 * whether a form may be shown, based on secure mode and whether the screen is on. It also parses a
 * stored form file into a CustomFormObject and checks a comma-separated list of field types
 * against the supported set.
 */
package com.bradarex.customworkflow.helpers;

import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.backend.SubmitState;
import com.bradarex.customworkflow.database.dao.FormsBaseEntityDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.CustomFormObject;
import com.bradarex.customworkflow.database.model.FieldType;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.encryption.EncryptionState;
import com.bradarex.customworkflow.parsing.FormParser;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.DateFormatUtils;
import com.bradarex.customworkflow.utils.FileNameUtils;
import com.bradarex.customworkflow.utils.FileUtils;

import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.Form;
import io.swagger.client.model.Page;
import io.swagger.client.model.Submission;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class FormHelper {

    private static Logger logger = Logger.forClass(FormHelper.class);

    /**
     * NEW maps to the workflows store, and PROGRESS and SUBMITTED map to the forms store. Any
     * other mode returns null, so callers must check the result; a null formMode throws in the
     * switch itself.
     */
    @Nullable
    public static FormsBaseEntityDao getDaoForMode(FormMode formMode) {
        FormsBaseEntityDao dao = null;
        switch (formMode) {
            case NEW:
                dao = WorkflowsDao.getInstance();
                break;
            case PROGRESS:
            case SUBMITTED:
                dao = FormsDao.getInstance();
                break;
        }
        return dao;
    }

    /**
     * A null submission gives an empty string. Otherwise the output follows the sorted page order
     * and the sorted field order within each page, and only fields that have a submitted value
     * contribute text.
     */
    public static String formatSubmissionValues(Submission submission, Form form, Context context) {
        String summary;
        if (submission == null) {
            summary = "";
        } else {
            StringBuilder stringBuilder = new StringBuilder("");
            // Values are indexed by field id so each field can find its value in constant time. If
            // two Data entries share a field id, the later one wins.
            HashMap<String, Data> values = new HashMap<>();
            for (Data value : AppUtils.orEmptyList(submission.getValues())) {
                if (value != null) {
                    values.put(value.getFieldId(), value);
                }
            }

            List<Page> pages = form.getPages();
            CustomFormHelper.sortPages(pages);

            if (pages != null && pages.size() != 0) {

                for (Page page : pages) {
                    List<Field> fields = page.getFields();
                    CustomFormHelper.sortFields(fields);
                    for (Field field : fields) {
                        if (field != null && field.getId() != null && values.containsKey(field.getId())) {
                            // The view type is worked out from the field's runtime class name, and
                            // that view type chooses how the value is formatted.
                            stringBuilder.append(CustomFormHelper.formatFieldValue(CustomFormHelper.parseViewType(field.getClass().toString()), values.get(field.getId()), field, context));
                        }
                    }
                }
            }
            summary = stringBuilder.toString();

            // Only one trailing comma is removed, and only when it is the last character. For
            // example, "Alice,42," becomes "Alice,42".
            if (!TextUtils.isEmpty(summary) && summary.charAt(summary.length() - 1) == ',') {
                summary = summary.substring(0, summary.length() - 1);
            }
        }
        return summary;
    }

    /**
     * Both the local and the server file name are set to filePath, and the file is placed in a
     * freshly generated folder. The entity starts in UPSYNC sync state, as IN_PROGRESS, marked as
     * being edited, with error code -1 and submit state NONE.
     */
    public static FormsEntity createFormEntity(String filePath, FormsBaseEntity formBase, String serverWorkFlowId, String sharedFolderId) {
        FormsEntity form = new FormsEntity();
        form.setLocalFileName(filePath);
        form.setLocalFolderName(FileNameUtils.generateUuid());
        form.setServerFileName(filePath);
        form.setErrorCode(-1);
        form.setSyncState(BaseEntity.SyncState.UPSYNC);
        form.setFormType(FormsEntity.FormType.IN_PROGRESS);
        form.setCreationDate(DateFormatUtils.formatWithPattern(new DateTime(), "yyyy-MM-dd HH:mm:ss"));
        form.setServerTemplateId(formBase.getServerId());
        form.setTitle(uniqueTitle(formBase.getTitle()));
        // The path is read back from the folder and file name set above, so it has to be built
        // after both setters. The result is formsFolder + folder + separator + file.
        form.setLocalFilePath(StoragePaths.formsFolder + form.getLocalFolderName() + File.separator + form.getLocalFileName());
        form.setSubmitState(SubmitState.NONE);
        form.setLocalEditDate(System.currentTimeMillis());
        form.setIsEditing(true);
        form.setWorkflowId(serverWorkFlowId);
        form.setEncryptionState(EncryptionState.DECRYPTED_FILE_DELETION_DONE);
        form.setShareFolderId(formBase.getshareFolderId());
        form.setSharedWorkFlowId(sharedFolderId);
        return form;
    }

    /**
     * Existing forms whose titles start with the original are fetched with a prefix LIKE query. A
     * suffix of 0 keeps the title unchanged; a higher number is appended after a space. An empty
     * or null title is replaced by a generated UUID and logged.
     */
    private static String uniqueTitle(String origTitle) {
        if (!TextUtils.isEmpty(origTitle)) {
            List<BaseEntity> entities = FormsDao.getInstance().query("title LIKE ?", new String[]{origTitle + "%"}, "title ASC");
            int counter = getNextTitleSuffix(entities, origTitle);
            if (counter > 0) {
                origTitle = origTitle + " " + counter;
            }

        } else {
            logger.error("ViewEngine", "Error getting workflow entity for new form title.");
            origTitle = FileNameUtils.generateUuid();
        }
        return origTitle;
    }

    /**
     * Returns one more than the highest numeric suffix found, or 0 when no title matches. For
     * example, with "Audit" and "Audit 2" present the maximum is 2, so the result is 3. With only
     * "Audit" present the maximum is 0, so the result is 1 and the new title becomes "Audit 1".
     */
    private static int getNextTitleSuffix(List<BaseEntity> workflows, String title) {

        int maxSuffix = -1;

        if (workflows != null) {

            for (BaseEntity entity : AppUtils.orEmptyList(workflows)) {
                String workFlowTitle = ((FormsBaseEntity) entity).getTitle();
                if (workFlowTitle.startsWith(title)) {

                    // Because of the startsWith check, indexOf returns 0 here, so the suffix is
                    // simply everything after the title.
                    String numberSuffix = workFlowTitle.substring(workFlowTitle.indexOf(title) + title.length());

                    // A bare title counts as suffix 0 only while nothing has been counted yet. A
                    // bare title seen later falls through to parseInt(""), which throws and is
                    // skipped.
                    if (TextUtils.isEmpty(numberSuffix) && maxSuffix == -1) {
                        maxSuffix = 0;
                    } else {
                        try {
                            int number = Integer.parseInt(numberSuffix.trim());
                            if (number > maxSuffix) {
                                maxSuffix = number;
                            }
                        } catch (NumberFormatException nfe) {
                            // Titles that share the prefix but end in words, such as "Audit
                            // Report", are ignored and do not affect the suffix.
                            continue; // this means the [ {workflow title} {numberSuffix} ] doesn't follow the standard unique syntax
                        }
                    }
                }
            }

        }

        return maxSuffix + 1;
    }


    /**
     * Returns true when secure mode is off. When secure mode is on, it returns true only if the
     * screen is not on or not interactive.
     */
    public static boolean canShowForm(Context context) {

        boolean screenState;
        // isInteractive exists only from API 20 (KITKAT_WATCH), so older devices fall back to
        // isScreenOn.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            screenState = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        } else {
            screenState = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
        }
        return !SecureForm.isSecureModeEnabled() || (SecureForm.isSecureModeEnabled() && !screenState);
    }

    /**
     * Reads the whole file at the entity's full path and parses it according to the given mode. A
     * null result from the parser, or a result without an inner form object, is turned into null,
     * so callers must handle null.
     */
    public static CustomFormObject deserializeForm(BaseEntity selectedForm, FormMode formMode) {
        String filePath = selectedForm.getFullPath();
        FormParser formParser = new FormParser();
        //make the file content a string.
        String fileContent = FileUtils.readFileContent(filePath);
        //deserialize string to formObject

        CustomFormObject formObject = formParser.parseFormObject(fileContent, formMode);
        // if the deserialization failed

        if (formObject == null || formObject.getFormObject() == null) {
            logger.error("ViewEngine", "Failed to deserialize to object.");
            formObject = null;
        }
        return formObject;
    }


    /**
     * Returns false only when every comma-separated entry exactly matches a supported type.
     * Entries are not trimmed, so "text, date" tests " date" with its leading space.
     */
    public static boolean hasUnsupportedFields(String fieldTypes) {

        if (!TextUtils.isEmpty(fieldTypes)) {
            String[] fieldTypesArray = fieldTypes.split(",");
            List<String> fieldTypesList = new ArrayList<>(Arrays.asList(fieldTypesArray));
            // The list can be empty even for non-empty input: splitting "," drops the trailing
            // empty strings and yields no elements. That case is logged as having no fields and
            // reported as unsupported.
            if (fieldTypesList.size() > 0) {
                for (String fieldType : fieldTypesList) {
                    if (!FieldType.SUPPORTED_FIELD_TYPES.contains(fieldType)) {
                        logger.error("Forms", "form has unsupported field: " + fieldType);
                        return true;
                    }
                }
                return false;
            } else {
                logger.error("Forms", "no fields found in form");
                return true;
            }
        } else {
            logger.error("Forms", "no fields found in form");
            return true;
        }
    }
}
