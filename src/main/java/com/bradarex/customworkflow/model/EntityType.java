package com.bradarex.customworkflow.model;

/**
 * Type of workflow entities
 */
public enum EntityType {
    /**
     * Kinds of workflow entity.
     */
    WORKFLOW_ENTITY,
    TEMPLATE_ENTITY,
    FORMS_ENTITY
}
