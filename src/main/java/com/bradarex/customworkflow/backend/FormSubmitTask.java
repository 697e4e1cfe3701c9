/*
 * Background task that pushes one saved form to the server in four resumable steps: create the
 * submission, mark it finalized, upload child attachments, then mark it submitted. doInBackground
 * requires a usable network and waits for any preceding task, then submit uses the entity's sync
 * state to decide whether to run, retry or give up. runSubmissionSteps resumes from the persisted
 * submitState, and each step saves the next state only after it succeeds, so a later run continues
 * where an earlier one stopped. The step reached goes to the callback, and sync state and retry
 * count are written back through the forms DAO.
 */
package com.bradarex.customworkflow.backend;

import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.utils.AnalyticsUtils;
import com.bradarex.customworkflow.utils.NetworkUtils;

import io.swagger.client.model.Submission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class FormSubmitTask extends PriorityTask<Void, Void, Integer> {

    private static final Logger log = Logger.forClass(FormSubmitTask.class);
    /**
     * Used to find, sync and reload the form's child file rows, which are matched by parentId in
     * uploadAttachments.
     */
    private final FormFilesDao submissionDao;
    private BaseEntity entity;
    /**
     * Every partial update of the form itself goes through this DAO.
     */
    private BaseEntityDao entityDao = FormsDao.getInstance() ;
    private WorkflowService remoteSubmitter;
    private SubmitTrigger trigger;
    /**
     * True while the form has children and some are still uploading; in that case submit does not
     * record UPSYNC_ERROR for a run that stopped to wait for uploads.
     */
    private Boolean hasPendingChildren = false;
    private SyncEngine attachmentUploader;
    /**
     * Optional task that must finish before this one submits; null means there is no wait.
     */
    private final PriorityTask precedingTask;
    private final Callback callback;

    public FormSubmitTask(PriorityTask precedingTask, BaseEntity entity , Callback<Integer> callback ,
                          WorkflowService remoteSubmitter, SubmitTrigger trigger, SyncEngine attachmentUploader) {
        this.entity = entity;
        this.precedingTask = precedingTask;
        this.callback = callback;
        this.remoteSubmitter = remoteSubmitter;
        this.trigger = trigger;
        this.attachmentUploader = attachmentUploader;
        submissionDao = FormFilesDao.getInstance();
    }

    /**
     * Records who started the run; it decides how a form already in UPSYNC_ERROR is retried.
     */
    public enum SubmitTrigger{
        USER_DRIVEN ,
        AUTO_SAVE,
        NOTIFICATION
    }

    @Override
    protected Integer doInBackground(Void... voids) {

        // Stays null when the network is unusable, so onPostExecute reports an error instead of a
        // step.
        Integer resultStep = null;
        if (!NetworkUtils.isNetworkUsable(SecureForm.getAppContext())) {
            log.detail("SubmitEngine", "Network unavailable to submit form");
        } else {
            if (precedingTask != null) {
                try {
                    // Blocks this worker until the preceding task completes; an interrupt or a
                    // failure there aborts this run with null.
                    precedingTask.get();
                } catch (InterruptedException | ExecutionException e) {
                    log.error("SubmitEngine", "Waiting for task completion failed: ", e);
                    return null;
                }
            }
            resultStep = submit();
        }
        return  resultStep;
    }

    public Integer submit() {
        int resultStep;
        log.debug("SubmitEngine", "Starting submission: ");

        // NONE and UPSYNC start a new, counted attempt; UPSYNC_IN_PROGRESS resumes without
        // counting; UPSYNC_ERROR retries only within the limits below.
        switch (entity.getSyncState()) {
            case NONE:
            case UPSYNC:
                resultStep = retryUpsync();
                break;
            case UPSYNC_IN_PROGRESS:
                resultStep = runSubmissionSteps();
                break;
            case UPSYNC_ERROR:
                // A user's retry clears the count so the three-attempt limit cannot block it; e.g.
                // USER_DRIVEN with retryCount 5 becomes 0, and retryUpsync then raises it to 1.
                if(trigger == SubmitTrigger.USER_DRIVEN){
                    entity.setRetryCount(0);
                }
                // Automatic retries stop at three attempts: AUTO_SAVE with retryCount 3 returns 0
                // without running any step, and a NOTIFICATION trigger never retries from this
                // state.
                if (entity.getRetryCount() >= 3 ||
                        trigger == SubmitTrigger.NOTIFICATION) {
                    resultStep = 0;
                    break;
                }
                resultStep = retryUpsync();
                break;
            default:
                log.error("SubmitEngine", "Unexpected sync state " + entity.getSyncState() + " for submission.");
                resultStep = 0;
        }

        // Step 4 means the form is fully submitted; only the listed columns are written after
        // setAllSuccess.
        if (resultStep == 4) {
            List<String> fieldsToUpdate = new ArrayList<>(Arrays.asList("syncState", "errorCode", "retryCount"));
            entity.setAllSuccess();
            entityDao.updatePartial(entity, fieldsToUpdate);
        } else {
            // Any other result, including 0 from a skipped retry, records UPSYNC_ERROR unless the
            // run stopped to wait for attachments.
            if (!hasPendingChildren) {
                List<String> fieldsToUpdate = new ArrayList<>(Arrays.asList("syncState"));
                entity.setSyncState(BaseEntity.SyncState.UPSYNC_ERROR);
                entityDao.updatePartial(entity, fieldsToUpdate);
            }
        }
        return resultStep;
    }

    /**
     * Counts the attempt and persists UPSYNC_IN_PROGRESS before running, so a run cut off midway
     * is later resumed by the UPSYNC_IN_PROGRESS case without being counted again.
     */
    private int retryUpsync() {
        List<String> fieldsToUpdate = new ArrayList<>(Arrays.asList("syncState", "retryCount"));
        entity.setRetryCount(entity.getRetryCount() + 1);
        entity.setSyncState(BaseEntity.SyncState.UPSYNC_IN_PROGRESS);
        entityDao.updatePartial(entity, fieldsToUpdate);
        return runSubmissionSteps();
    }

    /**
     * Returns the last step completed in this run, 0 if none completed, or 6 for a disabled form;
     * DO_NOT_SUBMIT has no case and yields 0.
     */
    private int runSubmissionSteps() {
        int resultStep = 0;

        // Each successful step falls through to the next one
        switch (((FormsEntity) entity).getSubmitState()) {
            // The stored state picks the entry point. For example, submitState TWO starts at
            // uploadAttachments, and if that and markSubmitted both succeed the result goes to 3
            // and then 4. If uploads are still pending, the result stays 0.
            case DISABLED:
                resultStep = 6;
                break;
            case NONE:
                if (!createSubmission()) {
                    break;
                }
                resultStep = 1;
            case ONE:
                if (!finalizeOnServer()) {
                    break;
                }
                resultStep = 2;
            case TWO:
                if (!uploadAttachments()) {
                    break;
                }
                resultStep = 3;
            case THREE:
                if (!markSubmitted()) {
                    break;
                }
                resultStep = 4;
            // A form already at FOUR needs no server work and reports 4 again.
            case FOUR:
                resultStep = 4;
                break;
        }

        // A disabled form gets syncState NONE here instead of an in-progress state.
        if (resultStep == 6) {
            entity.setSyncState(BaseEntity.SyncState.NONE);
            entityDao.updatePartial(entity, Arrays.asList("syncState"));
        } else {
            // Failure reaches analytics only on the third counted attempt; attempts with a higher
            // count are not logged.
            if ( (entity.getRetryCount() == 3) && (resultStep != 4)) {
                AnalyticsUtils.logEvent("submission_failed", null);
            }
            if(resultStep == 4) {
                AnalyticsUtils.logEvent("submission_successful", null);
            }
        }
        return resultStep;
    }

    /**
     * A form that already has a URL skips the creation work in step 1.
     */
    private boolean hasUrl(BaseEntity entity) {
        return !TextUtils.isEmpty(entity.getUrl());
    }

    private boolean createSubmission() {
        boolean success;

        // Cleared at the start so a value left by an earlier run on this task cannot stop submit
        // from recording the error.
        hasPendingChildren = false;
        log.debug("SubmitEngine", "Step 1 starting");

        if (!hasUrl(entity) ) {
            // Read before the remote call so it can be compared with the value the entity holds
            // afterwards.
            String templateIdOnServer = ((FormsEntity) entity).getServerTemplateId();
            remoteSubmitter.cancelEntity(entity);
            success = false;

            if (entity != null) {
                if (((FormsEntity) entity).getSubmitState() == SubmitState.DISABLED) {
                    entity.setSyncState(BaseEntity.SyncState.NONE);
                    entityDao.updatePartial(entity, Arrays.asList("submitState", "syncState"));
                    log.debug("SubmitEngine", "Step 1 cannot initiate submission as workflow is unpublished");
                } else {
                    // The URL is checked again after the remote call; without one, step 1 fails.
                    if (!TextUtils.isEmpty(entity.getUrl())) {
                        List<String> fieldsToUpdate = new ArrayList<>(Arrays.asList("serverId",
                                "version", "serverEditDate", "itemId", "url"));
                        // If the server template id was empty before the call or has changed,
                        // ensureTemplateExists is called for the new id and templateId is saved
                        // with the other server fields.
                        if (TextUtils.isEmpty(templateIdOnServer) ||
                                !templateIdOnServer.equals(((FormsEntity) entity).getServerTemplateId())) {
                            SyncEngine.getInstance().ensureTemplateExists(((FormsEntity) entity).getServerTemplateId());
                            fieldsToUpdate.add("templateId");
                        }
                        // Success requires at least one row to be written.
                        if (entityDao.updatePartial(entity, fieldsToUpdate) > 0) {
                            success = true;
                        }
                    }
                }
            }
        } else {
            success = true;
        }

        if (success) {
            // Progress is saved only after the step's own work succeeds; if this write fails, the
            // stored state stays put and the step runs again next time.
            success = updateSubmitState(SubmitState.ONE);
            if (success) {
                log.debug("SubmitEngine", "Step 1 done");
            } else {
                log.error("SubmitEngine", "Step 1 error");
            }
        } else {
            log.error("SubmitEngine", "Step 1 error creating submission entity");
        }
        return success;
    }

    private boolean finalizeOnServer() {
        boolean success;

        log.debug("SubmitEngine", "Step 2 starting");

        // The form's submitState is checked after this server call. If it is DISABLED by then, the
        // step fails even though the server accepted the change.
        Boolean finalized = remoteSubmitter.updateSubmissionState(entity, Submission.StateEnum.FINALIZED);
        if (!finalized || ((FormsEntity) entity).getSubmitState() == SubmitState.DISABLED) {
            success = false ;
            if (!finalized) {
                log.error("SubmitEngine", " Step 2 error unable to update on server");
            } else {
                log.error("SubmitEngine", "Step 2 error submission is disabled");
            }
        } else {
            success = updateSubmitState(SubmitState.TWO);
            if(success) {
                log.debug("SubmitEngine", "Step 2 done");
            } else {
                log.error("SubmitEngine", "Step 2 error");
            }
        }
        return success;
    }

    private boolean uploadAttachments() {
        boolean success;
        log.debug("SubmitEngine", "Step 3 starting");
        int count = 0;
        // Children are file rows whose parentId equals this form's id string.
        List<BaseEntity> children = findChildren(entity.getIdString());
        List<BaseEntity> syncedChildren = new ArrayList<>();
        SharefileWorkflowBackend backend = SharefileWorkflowBackend.create();
        hasPendingChildren = false;

        if(children.size() > 0) {
            hasPendingChildren = true ;
            for (BaseEntity baseEntity : children) {
                BaseEntity.SyncState state = baseEntity.getSyncState();
                // Each child still in an upload state is synced now and counted as pending.
                if (state == BaseEntity.SyncState.UPSYNC || state == BaseEntity.SyncState.UPSYNC_ERROR ||
                        state == BaseEntity.SyncState.UPSYNC_IN_PROGRESS) {
                    attachmentUploader.syncFileEntity(baseEntity, submissionDao);
                    count++;
                } else if (state == BaseEntity.SyncState.DONE) {
                    // Finished children are reloaded by id so the attached rows carry their latest
                    // stored values.
                    syncedChildren.add(submissionDao.getById(baseEntity.getId()));
                }
            }
            // The children are attached to the parent once none is still uploading: the run that
            // follows the last upload attaches them all, and a write from this run could land
            // after it and drop their server items.
            if (count == 0) {
                backend.updateEntityWithChildren(entity, syncedChildren);
            }
        }


        // While any upload is pending, the step fails and hasPendingChildren stays true, so submit
        // leaves the sync state as it is.
        if (count > 0) {
            /**
             * upload pending(upsync) for attachments
             */
            success = false;
        } else {
            // A form with no children, or whose children have all finished, passes this step.
            hasPendingChildren = false;
            success = true;
        }

        if (success) {
            success = updateSubmitState(SubmitState.THREE);
            if(success) {
                log.debug("SubmitEngine", "Step 3 done");
            } else {
                log.error("SubmitEngine", "Step 3 error");
            }
        } else {
            log.detail("SubmitEngine", "Step 3 info , attachments upload are pending " );
        }
        return success;
    }

    private List<BaseEntity> findChildren(String parentId) {
        String[] selectionArgs = new String[]{parentId};
        return submissionDao.query("parentId = ?", selectionArgs, null);
    }

    private boolean markSubmitted() {
        boolean success ;
        log.debug("SubmitEngine", "Step 4 starting");

        // Follows the same pattern as step 2 with the SUBMITTED state; success moves submitState
        // to FOUR.
        Boolean submitted = remoteSubmitter.updateSubmissionState(entity, Submission.StateEnum.SUBMITTED);
        if (!submitted || ((FormsEntity) entity).getSubmitState() == SubmitState.DISABLED) {
            success = false;
            if (!submitted) {
                log.error("SubmitEngine", " Step 4 error unable to update on server");
            } else {
                log.error("SubmitEngine", "Step 4 error as submission is disabled.");
            }
        } else {
            success = updateSubmitState(SubmitState.FOUR);
            if(success) {
                log.debug("SubmitEngine", "Step 4 done");
            } else {
                log.error("SubmitEngine", "Step 4 error while updating Submit State");
            }
        }
        return success;
    }

    /**
     * Writes only the submitState column and returns true when at least one row changed.
     */
    private boolean updateSubmitState(SubmitState state) {
        List<String> fieldsToUpdate = new ArrayList<>(Arrays.asList("submitState"));
        ((FormsEntity) entity).setSubmitState(state);
        return (entityDao.updatePartial(entity, fieldsToUpdate) > 0);
    }


    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if(callback != null) {
            // Null comes from an unusable network or a failed wait; any step number, even 0, goes
            // to onSuccess.
            if (result == null) {
                callback.onError(new Exception("Form submission failed."));
            } else {
                callback.onSuccess(result);
            }
        }
    }
}
