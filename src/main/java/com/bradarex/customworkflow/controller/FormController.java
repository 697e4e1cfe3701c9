/*
 * Holds one form entity and its DAO for a screen and runs the operations on it. These are loading
 * by mode, preparing the deserialized object, creating a new entity with folders and a DB row,
 * saving and submitting through background tasks, deleting locally or on the server, syncing a
 * submission, and importing a workflow template share. The fields entity, entityDao, serverId and
 * shareFolderId are shared state: loadEntity or createFormEntity fills them, and most later calls
 * read them, so one of those must run first or entity is null. Background work runs as
 * PriorityTasks at maximum thread priority, and ordering between them comes from handing over a
 * task to wait for.
 */
package com.bradarex.customworkflow.controller;

import android.content.Context;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.uicomponents.utility.NetworkUtils;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.asynctasks.FormSubmitTask;
import com.bradarex.customworkflow.backend.SharefileWorkflowBackend;
import com.bradarex.customworkflow.backend.SubmitState;
import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.backend.ServerModelMapper;
import com.bradarex.customworkflow.database.dao.FormsBaseEntityDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.CustomFormObject;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.encryption.CryptoHelper;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.helpers.FormHelper;
import com.bradarex.customworkflow.helpers.FormSyncHelper;
import com.bradarex.customworkflow.model.DocumentState;
import com.bradarex.customworkflow.model.EntityType;
import com.bradarex.customworkflow.utils.AnalyticsUtils;
import com.bradarex.customworkflow.utils.FileNameUtils;
import com.bradarex.customworkflow.utils.FileUtils;

import io.swagger.client.model.Form;
import io.swagger.client.model.FormSFItemsShare;
import io.swagger.client.model.FormSubmissionTrigger;
import io.swagger.client.model.Submission;
import io.swagger.client.model.WorkflowTemplate;
import io.swagger.client.model.WorkflowTemplateShare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Loads, saves, submits and deletes form entities.
 */
public class FormController {

    private static final Logger LOG = Logger.forClass(FormController.class);

    /**
     * The form being worked on. It is replaced by loadEntity, createFormEntity, the re-fetch in
     * deleteForm and the post-execute step of syncServerTemplate, and it is read from background
     * tasks.
     */
    private FormsBaseEntity entity;
    private FormsBaseEntityDao entityDao;
    /**
     * Only loadEntityAsync uses this, to hand over the created entity.
     */
    private FormLoadCallback callback;
    /**
     * Set by setShareFolderId or importTemplateShare. loadEntity copies it onto a NEW entity, and
     * loadEntityAsync passes it to createFormEntity.
     */
    private String shareFolderId;
    /**
     * Captured only in NEW mode, from the DB row before entity is replaced, and later passed to
     * createFormEntity.
     */
    private String serverId;

    public interface FormLoadCallback {
        void onEntityLoaded(BaseEntity entity, FormsBaseEntityDao entityDao);
    }

    public FormController(FormLoadCallback callback) {
        this.callback = callback;
    }

    public BaseEntity getEntity() {
        return entity;
    }

    public void setShareFolderId(String shareFolderId) {
        this.shareFolderId = shareFolderId;
    }

    /**
     * Loads BaseEntity from DB
     */
    public BaseEntity loadEntity(FormMode mode, long entityId) {

        // Stays null when the mode maps to no DAO or no row has this id, so callers must check the
        // result.
        BaseEntity baseEntity = null;

        entityDao = FormHelper.getDaoForMode(mode);
        if (entityDao == null) {
            LOG.error("FormLoader", "Unexpected BaseEntityDao.");
            return baseEntity;
        }
        entity = (FormsBaseEntity) entityDao.getById(entityId);
        if (entity == null) {
            LOG.error("FormLoader", "Failed to fetch entity from DB.");
            return baseEntity;
        }
        baseEntity = FormSyncHelper.loadForm(entity, mode);
        // In NEW mode the server id of the DB row is kept for the later create step. Then entity
        // switches to the loaded object and is stamped with shareFolderId, so setShareFolderId
        // must be called before this.
        if (mode == FormMode.NEW) {
            serverId = entity.getServerId();
            entity = (FormsBaseEntity) baseEntity;
            entity.setShareFolderId(shareFolderId);
        }

        return baseEntity;
    }

    /**
     * Deserializes the entity into a CustomFormObject and stores the updated columns.
     */
    public CustomFormObject prepareFormObject(FormMode formMode, Context context) {
        // A failed deserialization returns null before anything is written to the DB.
        CustomFormObject formObj = FormHelper.deserializeForm(entity, formMode);
        if (formObj == null) {
            LOG.error("DB", "Error getting deserialized object.");
            return null;
        }

        // Only the listed column names go to updatePartial, so other columns of the row are not
        // overwritten.
        List<String> toUpdateColumns = new ArrayList<>();
        // A missing description is built from the submission values, except in NEW mode.
        if (TextUtils.isEmpty(entity.getDescription()) && formMode != FormMode.NEW) {
            toUpdateColumns.add("description");
            String description = FormHelper.formatSubmissionValues(formObj.getSubmissionObject(),
                    formObj.getFormObject(), context);
            entity.setDescription(description);
        }

        // Opening in PROGRESS mode flags the row as being edited. The cast needs entity to be a
        // FormsEntity in this mode.
        if (formMode == FormMode.PROGRESS) {
            ((FormsEntity)entity).setIsEditing(true);
            toUpdateColumns.add("isEditing");
        }

        // The DB write is skipped when nothing changed. For example, a PROGRESS form that has a
        // description writes one column, and a NEW form writes none.
        if (toUpdateColumns.size() > 0) {
            entityDao.updatePartial(entity, toUpdateColumns);
        }

        return formObj;
    }

    /**
     * Runs deleteForm in the background. It first requests cancellation of taskToCancel, then
     * deleteForm blocks on waitTask.
     */
    public void deleteFormAfter(final PriorityTask taskToCancel,
                                final PriorityTask waitTask) {
        PriorityTask task = new PriorityTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (taskToCancel != null) {
                    taskToCancel.cancel(true);
                }
                deleteForm(waitTask);
                return null;
            }

        };
        task.executeWithPriority(Thread.MAX_PRIORITY);
    }

    public void encryptEntity() {
        CryptoHelper.deleteFormFiles(entity);
    }

    /**
     * Handles local and server side form deletion.
     *
     * @param waitTask Task to wait for
     */
    private void deleteForm(PriorityTask waitTask) {
        LOG.detail("ViewEngine", "starting form delete task");
        // The row is flagged markedForDelete before the wait, so the flag is stored even if the
        // later steps never run.
        ArrayList<String> columns = new ArrayList<>(Arrays.asList("markedForDelete"));
        ((FormsEntity) entity).setMarkedForDelete(true);
        entityDao.updatePartial(entity, columns);
        // Blocks until waitTask finishes. A failed wait is only logged, so deletion goes on
        // anyway.
        awaitTask(waitTask);
        // The shared field is rechecked because other calls can replace it while this thread
        // waits.
        if (entity == null) {
            LOG.error("ViewEngine", "Form is closed when it was in downloading state");
            return;
        }
        //fetch again and check if entity is still valid
        entity = (FormsBaseEntity) entityDao.getById(entity.getId());
        if (entity == null) { //entity has been deleted
            return;
        }

        // A form with no url and no upload in progress is deleted locally at once, folders and
        // row. Otherwise the server delete runs only on a usable network, and without one the row
        // just stays marked.
        if (TextUtils.isEmpty(entity.getUrl()) && entity.getSyncState() != BaseEntity.SyncState.UPSYNC_IN_PROGRESS) {
            FormSyncHelper.deleteFormFolders(entity);
            entityDao.delete(entity);
        } else if (com.bradarex.customworkflow.utils.NetworkUtils.isNetworkUsable(SecureForm.getAppContext())){
            deleteFromServer();
        } else {
            LOG.detail("SubmitEngine", "Skipping delete from server as user either has no network or is not in expected network.");
        }
    }

    /**
     * Method to initiate the deletion of a form from server
     */
    private void deleteFromServer() {
        // SyncEngine does the server-side delete of the marked entity through this DAO.
        SyncEngine.getInstance().deleteMarkedFormEntity(entity, entityDao);
    }

    /**
     * Method to prepare and start the form save task
     *
     * @param waitTask         Task to wait for before starting save task
     * @param formSubmission   Current form submission object
     * @param formSaveMode     Valid values from enum FormSaveMode
     * @param continueEditing  If form editing needs to be disabled
     */
    public PriorityTask startSaveTask(PriorityTask waitTask, Submission formSubmission,
                                      FormSaveMode formSaveMode, boolean continueEditing,
                                      DocumentState fileState, FormSubmitTask.ResultCallback callback,
                                      Boolean onyEvalChanges) {
        // Captures the current entity when the task is built and gives waitTask to FormSubmitTask.
        // The task is returned so callers can chain later work on it.
        FormSubmitTask formSubmitTask =
                new FormSubmitTask(waitTask, entity, callback, formSaveMode, fileState,
                        formSubmission, continueEditing, onyEvalChanges);
        formSubmitTask.executeWithPriority(Thread.MAX_PRIORITY);
        return formSubmitTask;
    }

    private void awaitTask(PriorityTask task) {
        // A null task returns at once. Interruption or task failure is logged and swallowed, so
        // callers carry on as if the task finished.
        if (task != null) {
            try {
                task.get();
            } catch (InterruptedException | ExecutionException e) {
                LOG.error("DB", "Waiting for task completion failed. Error: " + e.getMessage());
            }
        }
    }

    /**
     * Method that initiates the saving of the changes in the form
     *
     * @param waitTask         Task which to wait for before starting save task
     * @param formSubmission   Current form submission object
     * @param formSaveMode     Valid values from enum FormSaveMode
     * @param continueEditing  If form editing needs to be disabled
     */
    public PriorityTask saveFormAfter(PriorityTask saveMarkedTask, PriorityTask waitTask, Submission formSubmission,
                              FormSaveMode formSaveMode, boolean continueEditing, DocumentState fileState) {
        // The calling thread blocks on waitTask before the save is queued, while the save task
        // itself waits on saveMarkedTask. No result callback is given, and true is passed as
        // onyEvalChanges.
        awaitTask(waitTask);
        return startSaveTask(saveMarkedTask, formSubmission, formSaveMode, continueEditing, fileState, null, true);
    }

    /**
     * Method that initiates the process of form submission on button click event
     *
     * @param waitTask         Task which to wait for before starting save task
     * @param formSubmission   Current form submission object
     */
    public void submitForm(PriorityTask waitTask, final PriorityTask saveMarkedTask, Submission formSubmission, DocumentState fileState) {
        AnalyticsUtils.logEvent("submission_initiated", null);
        // First saves with SAVE_ON_SUBMIT and editing not continued. The server submit starts only
        // when that save reports success, and it then waits on saveMarkedTask.
        startSaveTask(waitTask, formSubmission, FormSaveMode.SAVE_ON_SUBMIT,
                false, fileState, new FormSubmitTask.ResultCallback() {

                    @Override
                    public void onResult(Boolean success) {
                        if (success) {
                            // Reads the entity field when the save finishes, not the one present
                            // when submitForm was called.
                            submitToServer(saveMarkedTask, entity);
                        }
                    }
                }, false);
    }

    /**
     * Method that initiates the submission of entity to the server
     *
     * @param waitTask  Task to wait for before starting submit task
     * @param entity    Forms entity object
     */
    private void submitToServer(PriorityTask waitTask, FormsBaseEntity entity) {
        // Builds the backend FormSubmitTask, which is distinct from the asynctasks one of the same
        // simple name, with a user-driven trigger. Its outcome is only logged.
        com.bradarex.customworkflow.backend.FormSubmitTask submitTask =
                new com.bradarex.customworkflow.backend.FormSubmitTask(waitTask, entity, new PriorityTask
                        .Callback<Integer>() {

                    @Override
                    public void onError(Exception e) {
                        LOG.error("SubmitEngine", "Failed to submit form. Error: " + e.getMessage());

                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        LOG.detail("SubmitEngine", "Form submit completed." + integer);
                    }
                }, SharefileWorkflowBackend.create(),
                        com.bradarex.customworkflow.backend.FormSubmitTask
                                .SubmitTrigger.USER_DRIVEN, SyncEngine.getInstance());
        submitTask.executeWithPriority(Thread.MAX_PRIORITY);
    }

    /**
     * Loads BaseEntity from DB asynchronously
     *
     */
    public void loadEntityAsync() {
        // Creates a new form row rather than reading one. In the background it switches entityDao
        // to FormsDao, generates a uuid and calls createFormEntity with the entity and serverId
        // set by loadEntity in NEW mode. The result, which is null on failure, goes to callback in
        // onPostExecute.
        PriorityTask task = new PriorityTask<Void, Void, BaseEntity>() {

            @Override
            protected BaseEntity doInBackground(Void... params) {
                entityDao = FormsDao.getInstance();
                String uuid = FileNameUtils.generateUuid();
                return createFormEntity(uuid, entity, serverId, shareFolderId, entityDao);
            }

            @Override
            protected void onPostExecute(BaseEntity entity) {
                super.onPostExecute(entity);
                if (callback != null) {
                    callback.onEntityLoaded(entity, entityDao);
                } else {
                    LOG.error("FormLoader", "callback is null. activity might have been destroyed");
                }
            }
        };

        task.executeWithPriority(Thread.MAX_PRIORITY);
    }

    /**
     * Creates BaseEntity by performing some database operations, create entity folders and
     * creates BaseEntity object
     *
     * @param uuid base entity uuid
     * @param featureEntity This should be a featured entity
     * @param serverId The ID of the server entity (template or form)
     * @param shareFolderId The ID of the share folder
     * @param baseEntityDao The DAO for which this base entity will be entered
     * @return basentity object
     */
    public FormsBaseEntity createFormEntity(String uuid,
                                            FormsBaseEntity featureEntity,
                                            String serverId,
                                            String shareFolderId,
                                            FormsBaseEntityDao baseEntityDao) {

        // The shared entity field is overwritten even when the result is null or a later step
        // fails.
        entity = FormHelper.createFormEntity(uuid, featureEntity, serverId, shareFolderId);

        // A null from FormHelper is returned as is. Folders are created before the insert, so a
        // failed folder creation returns null without adding a DB row.
        if (entity != null) {
            boolean foldersCreated = FileUtils.createEntityFolders(EntityType.FORMS_ENTITY, entity);
            if (!foldersCreated) {
                return null;
            }
            long dbId = baseEntityDao.insert(entity);
            // insert returns the new row id, and a value of 0 or less counts as failure.
            if (dbId > 0) {
                entity.setId(dbId);
            } else {
                LOG.error("DB", "Failed to create DB entry for formentity.");
                return null;
            }
        }

        return entity;
    }

    public PriorityTask syncServerTemplate(final BaseEntity entity, final SharefileWorkflowBackend backend,
                                         final FormsBaseEntityDao dao, final Account account) {
        PriorityTask task =
                new PriorityTask<Void, Void, BaseEntity>() {

                    @Override
                    protected BaseEntity doInBackground(Void... params) {
                        // Without a network nothing is sent or written, and the entity comes back
                        // unchanged.
                        if (NetworkUtils.isNetworkAvailable(SecureForm.getAppContext())) {
                            // The template id is read before initiateSubmission so that a change
                            // made by the backend can be detected.
                            String oldTemplateId = ((FormsEntity)entity).getServerTemplateId();
                            boolean submissionInitiated = backend.initiateSubmission(entity, account);
                            if (entity != null && submissionInitiated) {
                                ArrayList<String> upsyncColumns;
                                // Chooses the columns to write. A DISABLED submit state resets
                                // sync state to NONE and stores both. Otherwise, if there is a
                                // url, the server fields are stored. templateId is added when the
                                // old id was empty or differs from the new one, for example A
                                // becoming B, after asking SyncEngine to ensure that template
                                // exists. With neither case, null is passed as the column list.
                                if (((FormsEntity) entity).getSubmitState() == SubmitState.DISABLED) {
                                    entity.setSyncState(BaseEntity.SyncState.NONE);
                                    upsyncColumns = new ArrayList<>(Arrays.asList("submitState", "syncState"));
                                } else if (!TextUtils.isEmpty(entity.getUrl())){
                                    upsyncColumns = new ArrayList<>(Arrays.asList("serverId", "version", "serverEditDate", "itemId", "url"));
                                    if (TextUtils.isEmpty(oldTemplateId) || !oldTemplateId.equals(((FormsEntity) entity).getServerTemplateId())) {
                                        SyncEngine.getInstance().ensureTemplateExists(((FormsEntity) entity).getServerTemplateId());
                                        upsyncColumns.add("templateId");
                                    }
                                } else {
                                    upsyncColumns = null;
                                }
                                dao.updatePartial(entity, upsyncColumns);
                            }
                        }
                        return entity;
                    }

                    @Override
                    protected void onPostExecute(BaseEntity baseEntity) {
                        super.onPostExecute(baseEntity);
                        // Puts the parameter entity back into the shared field. It is the same
                        // object that doInBackground returned.
                        FormController.this.entity = (FormsBaseEntity)entity;
                    }

                };
        task.executeWithPriority(Thread.MAX_PRIORITY);
        return task;
    }

    /**
     * Imports a Workflow Template share links
     *
     * @param shareId WorkflowTemplate share id
     * @return returns workflow entity id
     */
    public long importTemplateShare(String shareId) {
        // -1 is returned for an expired or unpublished share and for any exception thrown along
        // the way.
        long workflowEntityId = -1;
        try {
            WorkflowTemplateShare workflowTemplateShare = SharefileWorkflowBackend.create().getWorkflowTemplateShare(shareId);

            //Check if share link is expired
            if (workflowTemplateShare.getExpiredAt() != null) {
                // Expired
                return workflowEntityId;
            }

            //Check if workflow is unpublished.
            WorkflowTemplate workflowTemplate = workflowTemplateShare.getWorkflowTemplate();
            // Only UNPUBLISHED is rejected here. A null template passes this check, fails on the
            // next line and ends as -1 through the catch.
            if (workflowTemplate != null && workflowTemplate.getState() == WorkflowTemplate.StateEnum.UNPUBLISHED) {
                // Workflow is unpublished, quit.
                return workflowEntityId;
            }
            //Get form details from workflow
            Form form = ((FormSubmissionTrigger)workflowTemplate.getTrigger()).getForm();
            // The trigger and the items share are cast to their form-specific types, and any other
            // type throws and yields -1.
            String folderShareId = ((FormSFItemsShare) workflowTemplateShare.getSfItemsShare()).getFolderShareId();
            // The share's own id, not folderShareId, becomes the shareFolderId used for later
            // entity loads.
            setShareFolderId(workflowTemplateShare.getId());

            //Check if workflow exists in WorkflowsDao
            List<BaseEntity> result = WorkflowsDao.getInstance()
                    .query("serverId = ? ",
                            new String[]{workflowTemplate.getId()}, null);
            // Reuses the first workflow row with this server id instead of inserting a duplicate.
            if (result != null && result.size() > 0) {
                //Already downloaded.
                workflowEntityId = result.get(0).getId();
            } else {
                //Map workflow template to an entity and save to database.
                BaseEntity baseEntity = new ServerModelMapper().toWorkflowEntity(workflowTemplate);
                // New workflow rows are stored as already synced.
                baseEntity.setSyncState(BaseEntity.SyncState.DONE);
                workflowEntityId = WorkflowsDao.getInstance().insert(baseEntity);
            }

            //Check if form exists in TemplatesDao
             result = TemplatesDao.getInstance()
                     .query("serverId = ? ",
                             new String[]{form.getId()}, null);
            // An existing template only has its share folder id updated, and only when the new id
            // is non-empty and differs ignoring case.
            if (result != null && result.size() > 0) {
                //Already downloaded.
                BaseEntity templatesEntity = result.get(0);
                if (!TextUtils.isEmpty(folderShareId)
                        && !folderShareId.equalsIgnoreCase(templatesEntity.getshareFolderId())) {
                    templatesEntity.setShareFolderId(folderShareId);
                    TemplatesDao.getInstance().updatePartial(templatesEntity, Arrays.asList("shareFolderid"));
                }
            } else {
                //Form is not available in TemplatesDao, fetches form from server and save to DB.
                BaseEntity formEntity = new ServerModelMapper()
                        .toTemplateEntity(form, SharefileWorkflowBackend.create().saveForm(form));
                formEntity.setShareFolderId(folderShareId);
                FormSyncHelper.saveDownloadedTemplate(formEntity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            workflowEntityId = -1;
        }
        return workflowEntityId;
    }
}
