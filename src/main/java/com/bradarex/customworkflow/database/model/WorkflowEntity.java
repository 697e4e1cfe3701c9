/*
 * Holds one workflow record: its type, favorite flag, server template id, template name and
 * template fields string, on top of the shared FormsBaseEntity data, and reports itself as
 * WORKFLOW_ENTITY.
 */
package com.bradarex.customworkflow.database.model;

import com.bradarex.customworkflow.model.EntityType;

public class WorkflowEntity extends FormsBaseEntity {

    /**
     * DRAFT maps to 0 and PUBLISHED to 1; getValueString gives the same number as text, e.g. "0"
     * for DRAFT.
     */
    public enum WorkflowType {
        DRAFT(0), PUBLISHED(1);
        int value;

        WorkflowType(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        public String getValueString() {
            return String.valueOf(value);
        }
    }

    /**
     * Has no default, so getWorkflowType returns null until setWorkflowType runs.
     */
    private WorkflowType workflowType;
    private String serverTemplateId;
    private String templateFields;
    private String templateName;
    private boolean isFavourite;

    /**
     * These title methods have the same bodies as the inherited ones, so they behave exactly like
     * FormsBaseEntity's setter and getter.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkflowType(WorkflowType workflowType) {
        this.workflowType = workflowType;
    }

    public void setIsFavorite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public String getTitle() {
        return title;
    }

    public WorkflowType getWorkflowType() {
        return workflowType;
    }

    public boolean getIsFavourite() {
        return isFavourite;
    }

    public String getServerTemplateId() {
        return serverTemplateId;
    }

    public void setServerTemplateId(String serverTemplateId) {
        this.serverTemplateId = serverTemplateId;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.WORKFLOW_ENTITY;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTemplateFields() {
        return templateFields;
    }

    public void setTemplateFields(String templateFields) {
        this.templateFields = templateFields;
    }
}
