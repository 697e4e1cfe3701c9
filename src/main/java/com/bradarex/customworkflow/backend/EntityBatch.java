/*
 * Mutable holder that groups a list of entities with a label and start and end times; every field
 * starts unset, with null for references and -1 for times.
 */
package com.bradarex.customworkflow.backend;

import com.bradarex.customworkflow.database.model.BaseEntity;

import java.util.List;

public class EntityBatch {
    private List<BaseEntity> entities = null;
    private String label = null;
    /**
     * -1 marks a time not yet set; the setters store any value as given.
     */
    private long startTime = -1;
    private long endTime = -1;

    public List<BaseEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<BaseEntity> entities) {
        this.entities = entities;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
