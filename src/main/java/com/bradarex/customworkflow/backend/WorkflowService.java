package com.bradarex.customworkflow.backend;

import com.bradarex.customworkflow.database.model.BaseEntity;

import io.swagger.client.model.Form;
import io.swagger.client.model.Submission;
import io.swagger.client.model.WorkflowInstance;
import io.swagger.client.model.WorkflowTemplate;

import java.util.List;

/**
 * This is the backend contract for workflow templates, forms, submissions, and entity sync.
 */
public interface WorkflowService {

    /**
     * Get the workflow instance (template) with given id
     *
     * @param workflowId
     * @return
     */
    WorkflowInstance getWorkflowInstance(String workflowId);

    /**
     * Creates a workflow template
     *
     * @param name
     * @param favourite
     * @return
     */
    WorkflowTemplate createWorkflowTemplate(String name, Boolean favourite);

    /**
     * Saves a form
     *
     * @param form
     * @return
     */
    String saveForm(Form form);

    /**
     * Saves a submission
     *
     * @param submission
     * @return
     */
    String saveSubmission(Submission submission);

    /**
     * Each call fills the batch with one page (workflows, in-progress or submitted submissions);
     * the batch label carries the skip token of the next page.
     */
    void addListener(EntityBatch refresh);

    void fetchInProgressSubmissions(EntityBatch refresh);

    void fetchSubmittedSubmissions(EntityBatch entityBatch);

    BaseEntity findEntityById(String workflowId);

    BaseEntity findEntityByServerFileName(String serverFileName);

    /**
     * Submit or saves a form entity to the server.
     *
     * @param entity the entity to save
     * @return return true if the http call went through
     */
    boolean submitEntity(BaseEntity entity);

    /**
     * Deletes a entity of any type
     *
     * @param entity
     * @return
     */
    boolean deleteEntity(BaseEntity entity);

    /**
     * Updates the entity with all children inside it
     *
     * @param entity entity to save to server
     */
    boolean updateEntityWithChildren(BaseEntity entity, List<BaseEntity> deletionQueue);

    /**
     * Updates the submission state of an entity
     *
     * @param entity
     * @param state
     * @return
     */
    boolean updateSubmissionState(BaseEntity entity, Submission.StateEnum state);

    /**
     * Cancel and entity by reverting sync state to last completely synced state
     *
     * @param entity
     * @return
     */
    boolean cancelEntity(BaseEntity entity);
}
