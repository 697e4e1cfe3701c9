/*
 * Holds one filled-in form record. It covers links to its workflow, server template and shared
 * workflow, local state (edit date, submit state, form type, delete and editing flags), approval
 * details, and a backing file under the forms folder. getFile creates that file on first use and
 * stores its path, relative to the app package, in the inherited localFilePath. Later calls
 * rebuild the file from the base directory and that stored tail.
 */
package com.bradarex.customworkflow.database.model;

import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.backend.SubmitState;
import com.bradarex.customworkflow.model.EntityType;

import io.swagger.client.model.ApprovalContext;

import java.io.File;
import java.io.IOException;

public class FormsEntity extends FormsBaseEntity {

    /**
     * IN_PROGRESS maps to 0 and SUBMITTED to 1. getValue gives the int and getValueString gives
     * the same number as text, e.g. "1" for SUBMITTED.
     */
    public enum FormType {
        IN_PROGRESS(0),
        SUBMITTED(1);
        private final int value;

        FormType(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        public String getValueString() {
            return String.valueOf(value);
        }
    }

    private static final Logger sLogger = Logger.forClass(FormsEntity.class);
    private String workflowId;
    private String serverTemplateId;
    private boolean markedForDelete;
    private long localEditDate;
    /**
     * Starts as NONE, while formType has no default and stays null until setFormType runs.
     */
    private SubmitState submitState = SubmitState.NONE;
    private FormType formType;
    private boolean isEditing = false;
    private String sharedWorkFlowId;

    /**
     * Approval link fields: isLinkedToApproval starts false, and approvalStatus stays null until
     * set.
     */
    private String approvalId;
    private String approvalStepId;
    private boolean isLinkedToApproval = false;
    private ApprovalContext.ApprovalStepStatusEnum approvalStatus;

    public void setWorkflowId(String workFlowId) {
        this.workflowId = workFlowId;
    }
    public String getWorkflowId() {
        return workflowId;
    }
    public String getServerTemplateId() {
        return serverTemplateId;
    }
    public void setServerTemplateId(String serverTemplateId) {
        this.serverTemplateId = serverTemplateId;
    }
    public boolean isMarkedForDelete() {
        return markedForDelete;
    }
    public void setMarkedForDelete(boolean markedForDelete) {
        this.markedForDelete = markedForDelete;
    }
    public long getLocalEditDate() {
        return localEditDate;
    }
    public void setLocalEditDate(long localEditDate) {
        this.localEditDate = localEditDate;
    }

    public FormType getFormType() {
        return formType;
    }
    public void setFormType(FormType formType) {
        this.formType = formType;
    }

    /**
     * Returns the form's file, creating it when localFilePath is empty. In that case the local
     * folder is made under the forms folder and the file is created inside it; createNewFile
     * leaves an existing file untouched. The absolute path is then cut after the app package name
     * and kept, so the next call skips creation and joins getBaseDir() with that tail.
     */
    public File getFile() {
        File out = null;
        if (TextUtils.isEmpty(localFilePath)) {
            try {
                File templateDir = new File(StoragePaths.getBaseDir() + StoragePaths.formsFolder + getLocalFolderName());
                templateDir.mkdirs();
                File fileRef = new File(templateDir, getLocalFileName());
                fileRef.createNewFile();

                out = fileRef;
            } catch (IOException e) {
                sLogger.error("Forms", "File creation error: " + getItemId(), e);
            }
        }
        if (out != null) {
            // keep only the part of the path after the app's package name
            String absolutePath = out.getAbsolutePath();
            // Example: with package name P and absolute path /data/data/P/x/a.json, indexOf finds
            // P and the stored value becomes /x/a.json.
            localFilePath = absolutePath.substring(absolutePath.indexOf(SecureForm.getAppContext().getPackageName()) +
                                                           SecureForm.getAppContext().getPackageName().length());
        } else {
            out = new File(StoragePaths.getBaseDir() + localFilePath);
        }
        return out;
    }

    public SubmitState getSubmitState() {
        return submitState;
    }

    public void setSubmitState(SubmitState submitState) {
        this.submitState = submitState;
    }

    public void setIsEditing(final boolean editing) {
        this.isEditing = editing;
    }

    public boolean isEditing() {
        return this.isEditing;
    }

    public String getApprovalId() {
        return approvalId;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    public String getApprovalStepId() {
        return approvalStepId;
    }

    public void setApprovalStepId(String approvalStepId) {
        this.approvalStepId = approvalStepId;
    }

    public boolean isLinkedToApproval() {
        return isLinkedToApproval;
    }

    public void setLinkedToApproval(boolean linkedToApproval) {
        isLinkedToApproval = linkedToApproval;
    }

    public ApprovalContext.ApprovalStepStatusEnum getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(ApprovalContext.ApprovalStepStatusEnum approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.FORMS_ENTITY;
    }

    public void setSharedWorkFlowId(String sharedId) {
        this.sharedWorkFlowId = sharedId;
    }
    public String getSharedWorkFlowId() {
        return sharedWorkFlowId;
    }
}
