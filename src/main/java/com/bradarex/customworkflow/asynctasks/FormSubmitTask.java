/*
 * Runs in the background, after an optional wait for another task. It then uses fileState,
 * saveMode and onlyEvalChanges to decide whether the document must be written. The chosen columns
 * go out in one partial update, and whether that update changed a row becomes the Boolean passed
 * to the callback.
 */
package com.bradarex.customworkflow.asynctasks;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.helpers.FormSyncHelper;
import com.bradarex.customworkflow.model.DocumentState;

import io.swagger.client.model.Submission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Saves a form locally: writes the submission to the form's file and marks the form for upload,
 * as a draft, or as submitted when it is saved for submission. The callback gets whether the
 * save succeeded.
 */
public class FormSubmitTask extends PriorityTask<Void, Void, Boolean> {

    private static final Logger logger = Logger.forClass(FormSubmitTask.class);

    private final PriorityTask waitTask;
    private final FormsBaseEntity entity;
    private final ResultCallback callback;
    private final FormSaveMode saveMode;
    private final DocumentState fileState;
    private final Submission submission;
    private final boolean continueEditing;
    /**
     * Boxed, so it may be null; null counts the same as false.
     */
    private final Boolean onlyEvalChanges;

    public interface ResultCallback {
        void onResult(Boolean success);
    }

    /**
     * @param waitTask        task to finish before saving, or null
     * @param continueEditing false when the form leaves the editor with this save
     * @param onlyEvalChanges when true, an unmodified document is not written again
     */
    public FormSubmitTask(PriorityTask waitTask, FormsBaseEntity entity, ResultCallback callback,
                          FormSaveMode saveMode, DocumentState fileState, Submission submission,
                          boolean continueEditing, Boolean onlyEvalChanges) {
        this.waitTask = waitTask;
        this.entity = entity;
        this.callback = callback;
        this.saveMode = saveMode;
        this.fileState = fileState;
        this.submission = submission;
        this.continueEditing = continueEditing;
        this.onlyEvalChanges = onlyEvalChanges;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (waitTask != null) {
            try {
                // Blocks until the earlier task ends. A failure or cancellation there is only
                // logged, and the save goes on.
                waitTask.get();
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                logger.error("SubmitEngine", "Waiting for task completion failed: " + e);
            }
        }
        if (!(entity instanceof FormsEntity)) {
            logger.error("SubmitEngine", "No form to save.");
            return false;
        }
        FormsEntity form = (FormsEntity) entity;
        // isEditing is written on every path that reaches the update, even when the document
        // itself is not saved.
        List<String> columns = new ArrayList<>(Arrays.asList("isEditing"));
        form.setIsEditing(continueEditing);

        // Without a DocumentState the change cannot be judged, so the document is treated as
        // modified.
        boolean modified = fileState == null || fileState.isModified();
        // The write is skipped only when all three conditions fail. For example, an unmodified
        // document, a save mode other than SAVE_ON_SUBMIT and onlyEvalChanges TRUE go straight to
        // an update of isEditing alone.
        if (modified || saveMode == FormSaveMode.SAVE_ON_SUBMIT || !Boolean.TRUE.equals(onlyEvalChanges)) {
            // A failed file write returns false before the row update, so isEditing is not stored
            // either.
            if (!FormSyncHelper.saveFormData(form, submission)) {
                return false;
            }
            if (saveMode == FormSaveMode.SAVE_ON_SUBMIT) {
                form.setFormType(FormsEntity.FormType.SUBMITTED);
                columns.add("formType");
            }
            form.setLocalEditDate(System.currentTimeMillis());
            form.setSyncState(BaseEntity.SyncState.UPSYNC);
            columns.addAll(Arrays.asList("localEditDate", "syncState"));
            if (fileState != null) {
                // Clearing the flag means a later save with onlyEvalChanges TRUE skips the write
                // until the document changes again.
                fileState.setModified(false);
            }
        }
        // If no row is updated, for example because the form's row no longer exists, the result is
        // false.
        return FormsDao.getInstance().updatePartial(form, columns) > 0;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
