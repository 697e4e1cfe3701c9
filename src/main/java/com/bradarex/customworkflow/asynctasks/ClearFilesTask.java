/*
 * Runs as a background task with a listener call on each side: onStart before the work, and
 * onFinish after both tables are reset.
 */
package com.bradarex.customworkflow.asynctasks;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;

import java.io.File;
import java.util.Arrays;

/**
 * Deletes the downloaded form and template files from the device. Their rows go back to
 * DOWNSYNC, so each file is downloaded again when it is needed; files not yet uploaded are kept.
 */
public class ClearFilesTask extends PriorityTask<Void, Void, Void> {

    private static final Logger logger = Logger.forClass(ClearFilesTask.class);

    private final ClearFilesListener listener;

    public interface ClearFilesListener {
        void onStart();

        void onFinish();
    }

    public ClearFilesTask(ClearFilesListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        clear(FormFilesDao.getInstance());
        clear(TemplateFilesDao.getInstance());
        return null;
    }

    private void clear(BaseEntityDao dao) {
        // Only rows in DONE with a non-empty itemId are selected. Rows in any other state, or
        // without an itemId, keep both their file and their state.
        for (BaseEntity file : dao.query("syncState = ? AND itemId IS NOT NULL AND itemId != ''",
                new String[]{BaseEntity.SyncState.DONE.getSyncStateString()}, null)) {
            // A failed delete is only logged; the row is still reset below.
            if (!EncryptionPaths.deleteFile(new File(file.getFullPath()))) {
                logger.error("File", "Error deleting downloaded file: " + file.getServerFileName());
            }
            file.setSyncState(BaseEntity.SyncState.DOWNSYNC);
            // Resetting retryCount gives the next download the full retry allowance, since the
            // retry queries in SyncEngine select only rows with retryCount below MAX_RETRIES.
            file.setRetryCount(0);
            // Only the two changed columns are written, so the rest of the row stays as stored.
            dao.updatePartial(file, Arrays.asList("syncState", "retryCount"));
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onFinish();
        }
    }
}
