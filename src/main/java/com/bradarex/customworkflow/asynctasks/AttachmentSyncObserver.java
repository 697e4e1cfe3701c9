/*
 * Chooses between starting a download and following one that is already running. Every outcome
 * goes to the single listener. Reports made after a start re-read the row, so the listener sees
 * the state and path stored in the table rather than those of the passed entity.
 */
package com.bradarex.customworkflow.asynctasks;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.backend.task.FileDownloadTask;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.TemplateFileEntity;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;

/**
 * Brings a template or form file down to the device and reports each state it passes through
 * (DOWNSYNC_IN_PROGRESS, then DONE or DOWNSYNC_ERROR) with the file's local path. A file that is
 * already downloading is watched until its download ends.
 */
public class AttachmentSyncObserver {

    private static final Logger logger = Logger.forClass(AttachmentSyncObserver.class);

    private final SyncStateListener listener;

    public interface SyncStateListener {
        void onSyncStateChanged(BaseEntity.SyncState state, String message);
    }

    public AttachmentSyncObserver(SyncStateListener listener) {
        this.listener = listener;
    }

    public void observeSync(Context context, BaseEntity entity) {
        // Any entity that is not a TemplateFileEntity is treated as a form file, so its rows are
        // read and written through FormFilesDao.
        final BaseEntityDao dao = entity instanceof TemplateFileEntity
                ? TemplateFilesDao.getInstance() : FormFilesDao.getInstance();
        final long id = entity.getId();
        BaseEntity.SyncState state = entity.getSyncState();
        // Only the passed object's state is checked. A file marked as in progress is not
        // downloaded again; it is followed until its row leaves that state.
        if (state == BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS) {
            watch(context, dao, id);
            return;
        }
        Account account = AccountController.getInstance().getCurrentAccount();
        BaseEntity stored = dao.getById(id);
        // Without an account there is no control plane for the download, and without a stored row
        // there is nothing to download. Either case ends with one error report that carries the
        // passed entity's path.
        if (account == null || stored == null) {
            logger.error("SyncEngine", "Cannot download file: " + entity.getServerFileName());
            listener.onSyncStateChanged(BaseEntity.SyncState.DOWNSYNC_ERROR, entity.getFullPath());
            return;
        }
        listener.onSyncStateChanged(BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS, entity.getFullPath());
        // The row just read from the table is downloaded, not the passed entity. Success and
        // failure are handled alike: report re-reads the row, so the listener gets whatever state
        // the download left, such as DONE or DOWNSYNC_ERROR. If the row is deleted meanwhile,
        // nothing is reported.
        new FileDownloadTask(stored, dao, new PriorityTask.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                report(dao, id);
            }

            @Override
            public void onError(Exception exception) {
                report(dao, id);
            }
        }, account.getApiControlPlane()).executeDefault();
    }

    private void report(BaseEntityDao dao, long id) {
        BaseEntity file = dao.getById(id);
        if (file != null) {
            listener.onSyncStateChanged(file.getSyncState(), file.getFullPath());
        }
    }

    /**
     * Reports the row's state each time it changes, until it is no longer downloading.
     */
    private void watch(final Context context, final BaseEntityDao dao, final long id) {
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                BaseEntity file = dao.getById(id);
                // The observer removes itself once the row is gone or has left
                // DOWNSYNC_IN_PROGRESS. If the row still exists, it reports that last state.
                if (file == null || file.getSyncState() != BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS) {
                    context.getContentResolver().unregisterContentObserver(this);
                }
                if (file != null) {
                    listener.onSyncStateChanged(file.getSyncState(), file.getFullPath());
                }
            }
        };
        context.getContentResolver().registerContentObserver(
                ContentUris.withAppendedId(dao.getContentUri(), id), false, observer);
        // The row is read again after registering because the download may have ended between the
        // caller's check and the registration. No change would then arrive, so onChange is called
        // directly to report the final state and unregister.
        BaseEntity current = dao.getById(id);
        if (current == null || current.getSyncState() != BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS) {
            observer.onChange(false);
        }
    }
}
