/*
 * Pushes locally pending form data to the server in one background pass, and only when
 * NetworkUtils.isNetworkUsable allows it. Submitted forms that still need upload, or sit in a
 * partial submit state, are each handed to a FormSubmitTask with the AUTO_SAVE trigger.
 * In-progress forms that need upload are handed to SyncEngine through their content URI. Workflows
 * flagged as favorite changes are then sent through the backend and marked DONE. Both form loops
 * check isCancelled() before each row, delete rows marked for deletion instead of uploading them,
 * and leave forms with submit state DISABLED untouched.
 */
package com.bradarex.customworkflow.asynctasks;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.backend.FormSubmitTask;
import com.bradarex.customworkflow.backend.SharefileWorkflowBackend;
import com.bradarex.customworkflow.backend.SubmitState;
import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.NetworkUtils;

import java.util.List;

/**
 * Asynchronously syncs (upsyncs) forms and it's related entities when the network settings allow it.
 * This class is instantiated by UpsyncScheduler
 */
public class FormUpsyncTask extends PriorityTask<Void, Void, Boolean> {

    private static final Logger logger = Logger.forClass(FormUpsyncTask.class);

    /**
     * Held only for the network check in doInBackground.
     */
    private Context context;

    public FormUpsyncTask(Context context) {
        this.context = context;
    }

    /**
     * Runs the three passes in a fixed order, submitted forms first, and returns null on both
     * paths, so the Boolean result carries no outcome.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        // Let's upload anything that need upload/sync
        logger.info("SyncEngine", "Start upsync.");

        // Only do if network is OK
        if (!NetworkUtils.isNetworkUsable(context)) {
            // Nothing is queried here, so every pending row keeps its sync state and is picked up
            // by a later run.
            logger.error("SyncEngine", "User network settings prevents auto save/submission.");
            return null;
        }
        syncSubmittedForms();
        syncInProgressForms();
        syncFavorites();
        return null;
    }

    /**
     * Function to obtain all pending for submit forms and upsync using autosave/submit task
     **/
    private void syncSubmittedForms() {
        // Selects submitted forms whose syncState is UPSYNC or UPSYNC_ERROR, or whose submitState
        // lies in the half-open range from SubmitState.ONE up to but not including
        // SubmitState.FOUR; both bounds come from getValue() of those constants.
        List<BaseEntity> pendingForms = FormsDao.getInstance()
                .query("formType = ?"
                                + " AND ((syncState = ? OR "
                                + "syncState = ?)"
                                + "OR (submitState >= ? AND "
                                + "submitState < ?))",
                        new String[]{String.valueOf(FormsEntity.FormType.SUBMITTED.getValue()),
                                BaseEntity.SyncState.UPSYNC.getSyncStateString(),
                                BaseEntity.SyncState.UPSYNC_ERROR.getSyncStateString(),
                                Integer.toString(SubmitState.ONE.getValue()),
                                Integer.toString(SubmitState.FOUR.getValue()),
                        }, null);
        if (pendingForms != null
                && pendingForms.size() > 0) {
            logger.info("SyncEngine", "Total pending for submit forms: " + pendingForms.size());
            for (BaseEntity entity : pendingForms) {
                // Checked before each form, so a cancel from UpsyncScheduler stops the loop before
                // the next row; work already started for the previous row is not interrupted here.
                if (isCancelled()) {
                    return;
                }
                // The cast assumes FormsDao returns FormsEntity rows; rows marked for deletion are
                // removed through SyncEngine and never uploaded.
                if (((FormsEntity) entity).isMarkedForDelete()) {
                    SyncEngine.getInstance().deleteMarkedFormEntity(entity, FormsDao.getInstance());
                    continue;
                }
                // Forms with submit state DISABLED are skipped and keep their sync state, so they
                // match this query again on every run.
                if (((FormsEntity) entity).getSubmitState() != SubmitState.DISABLED) {
                    autoSaveForm(entity);
                }
            }
        }
    }

    /**
     * Function to obtain all pending for save forms and upsync using SyncEngine
     **/
    private void syncInProgressForms() {
        // Unlike the submitted query, this one ignores submitState and matches in-progress forms
        // only on UPSYNC or UPSYNC_ERROR.
        List<BaseEntity> pendingForms = FormsDao.getInstance()
                .query("formType = ? AND (syncState=? OR "
                                + "syncState = ?)",
                        new String[]{String.valueOf(FormsEntity.FormType.IN_PROGRESS.getValue()),
                                BaseEntity.SyncState.UPSYNC.getSyncStateString(),
                                BaseEntity.SyncState.UPSYNC_ERROR.getSyncStateString()}, null);

        if (pendingForms != null
                && pendingForms.size() > 0) {
            logger.info("SyncEngine", "Total pending for save forms: " + pendingForms.size());
            for (BaseEntity entity : pendingForms) {
                if (isCancelled()) {
                    return;
                }
                if (((FormsEntity) entity).isMarkedForDelete()) {
                    SyncEngine.getInstance().deleteMarkedFormEntity(entity, FormsDao.getInstance());
                    continue;
                }
                if (((FormsEntity) entity).getSubmitState() != SubmitState.DISABLED) {
                    queueFileUpsync(entity);
                }
            }
        }
    }

    /**
     * Runs the form submit task for the given form entity with the auto save trigger
     **/
    private void autoSaveForm(BaseEntity entity) {
        // A fresh backend is created for every form; the task gets null for its first and third
        // arguments and SyncEngine as its last.
        SharefileWorkflowBackend backend = SharefileWorkflowBackend.create();
        FormSubmitTask formSubmitTask = new FormSubmitTask(null, entity, null, backend,
                FormSubmitTask.SubmitTrigger.AUTO_SAVE, SyncEngine.getInstance());
        formSubmitTask.executeDefault();
    }

    /**
     * Builds the form's row URI from the FormsDao content URI plus its id, so id 42 becomes that
     * URI with /42 appended, and passes it to SyncEngine with false, where FileUpsyncEngine passes
     * true for the same call.
     */
    private void queueFileUpsync(BaseEntity entity) {
        // Trigger a sync by simulating a content provider request
        Uri contentUri = ContentUris.withAppendedId(FormsDao.getInstance().getContentUri(), entity.getId());
        SyncEngine.getInstance().handleContentUri(contentUri, false);
    }

    /**
     * One backend serves all workflows flagged UPSYNC_FAVORITE; when deleteEntity returns false
     * the row keeps that state and is retried on the next run. This pass has no cancellation
     * check.
     */
    private void syncFavorites() {
        SharefileWorkflowBackend backend = SharefileWorkflowBackend.create();
        WorkflowsDao dao = WorkflowsDao.getInstance();
        for (BaseEntity entity : AppUtils.orEmptyList(dao.query("syncState = ?",
                new String[]{BaseEntity.SyncState.UPSYNC_FAVORITE.getSyncStateString()}, null))) {
            if (backend.deleteEntity(entity)) {
                entity.setSyncState(BaseEntity.SyncState.DONE);
                dao.update(entity);
            }
        }
    }

}
