package com.bradarex.customworkflow.backend;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.backend.task.FileUploadTask;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.BaseEntity.SyncState;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This SyncEngine only handles form files sync.
 */
public class FileUpsyncEngine {

    private static final Logger logger = Logger.forClass(FileUpsyncEngine.class);

    // Our singleton instance
    private static class InstanceHolder {
        public static FileUpsyncEngine INSTANCE = new FileUpsyncEngine();
    }

    private final BaseEntityDao fileDao = FormsDao.getInstance();
    /**
     * This map is keyed by server file name and is shared by all uploads. It is only written under
     * lock or from upload callbacks, and the callbacks run outside that lock.
     */
    private static HashMap<String, SyncState> syncStates = new HashMap<>();

    /**
     * A single lock instance to synchronize uploads of SFForm files
     */
    private final Object lock = new Object();

    public static FileUpsyncEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Uploads a file to the given upload URI and updates the parent form once the upload finished or failed.
     *
     * @param entity       the file entity to upload
     * @param callback     the upsync callback
     * @param uri          the upload URI to upload this file to
     * @param baseUrl      the base URL passed to the upload task
     * @param domainUpsync the user's domain that this file will be uploaded for
     */
    public void uploadFile(BaseEntity entity, UpsyncCallback callback, URI uri, String baseUrl, String domainUpsync) {
        // This lock serializes state checks across callers so the same file is not queued twice.
        // The upload itself runs asynchronously, after the lock is released.
        synchronized (lock)
        {
            try {
                final BaseEntity fileEntity = entity;
                if (!TextUtils.isEmpty(domainUpsync)) {
                    if (entity instanceof FormFilesEntity) {
                        // File is marked for sync _or_ when it is in progress which may have had an issue
                        SyncState sync = entity.getSyncState();

                        // A name seen before has its state refreshed from the database, unless an
                        // upload for it is still in flight; an in-flight state is kept so the file
                        // is not uploaded again.
                        if (syncStates.containsKey(entity.getServerFileName())) {
                            BaseEntity contentEntity = FormFilesDao.getInstance().getById(entity.getId());
                            if (contentEntity == null) {
                                logger.error("SyncEngine", "error in fetching base entity, entity might have been deleted.");
                                return;
                            }
                            if (syncStates.get(entity.getServerFileName()) != SyncState.UPSYNC_IN_PROGRESS) {
                                sync = contentEntity.getSyncState();
                                syncStates.put(entity.getServerFileName(), contentEntity.getSyncState());
                            }
                        }

                        // An upload starts only for UPSYNC or UPSYNC_ERROR, and only when no
                        // upload for the same file name is in progress.
                        if ((sync == SyncState.UPSYNC || sync == SyncState.UPSYNC_ERROR)
                                && !(syncStates.containsKey(entity.getServerFileName()) && syncStates.get(entity.getServerFileName()) == SyncState.UPSYNC_IN_PROGRESS)) {
                            // The entry is marked in progress before the task starts, so a call
                            // arriving during the upload skips this file.
                            syncStates.put(entity.getServerFileName(), SyncState.UPSYNC_IN_PROGRESS);
                            FileUploadTask task = new FileUploadTask(entity, new FileUploadTask.UploadCallback() {
                                @Override
                                public void onUploaded(String serverFileName) {
                                    if (syncStates.containsKey(serverFileName)) {
                                        // update status to done
                                        Long parentId = ((FormFilesEntity) fileEntity).getParentId();
                                        syncStates.put(serverFileName, SyncState.DONE);
                                        updateParentState(parentId, false);
                                    }
                                }

                                @Override
                                public void onUploadFailed(String serverFileName, Exception e) {
                                    if (syncStates.containsKey(serverFileName)) {
                                        Long parentId = ((FormFilesEntity) fileEntity).getParentId();
                                        syncStates.put(serverFileName, SyncState.UPSYNC_ERROR);
                                        updateParentState(parentId, true);
                                    }
                                }
                            }, uri, baseUrl, domainUpsync);
                            task.executeDefault();
                        } else {
                            // In all other cases, we do just nothing and thereby leave it for the next upsync run
                            if (entity.getSyncState() == SyncState.DONE) {
                                // Check if we can release the parent entity which was possibly blocked for sync
                                Long parentEntityId = ((FormFilesEntity) entity).getParentId();
                                updateParentState(parentEntityId, false);
                            }
                        }
                    }

                } else {
                    logger.error("Forms", "Domain name is empty.");
                }
            } catch (Exception ex) {
                logger.error("SyncEngine", "Exception occurred: " + ex);
                syncStates.put(entity.getServerFileName(), SyncState.UPSYNC_ERROR);
                Long parentEntityId = ((FormFilesEntity) entity).getParentId();
                updateParentState(parentEntityId, true);
            }
        }
    }

    /**
     * Retries the submit or save of the parent form after a file upload, or marks the parent as failed
     */
    private void updateParentState(Long parentEntityId, boolean errorState) {
        // For submitted parents the submit is retried, and for in-progress parents the save is
        // queued again. Parents already DONE or UPSYNC_ERROR are not retried; on error, the parent
        // is marked UPSYNC_ERROR.
        BaseEntity parentEntity = findParentEntity(parentEntityId);

        if (parentEntity != null) {
            if (((FormsEntity) parentEntity).getFormType() == FormsEntity.FormType.SUBMITTED) {
                if (!errorState && parentEntity.getSyncState() != SyncState.UPSYNC_ERROR && parentEntity.getSyncState() != SyncState.DONE) {
                    this.retrySubmit(parentEntity);
                } else if (errorState && !markParentError(parentEntity)) {
                    logger.error("SyncEngine", " Error while updating the submitted entity");
                }
            }
            if (((FormsEntity) parentEntity).getFormType() == FormsEntity.FormType.IN_PROGRESS) {
                if (!errorState && parentEntity.getSyncState() != SyncState.UPSYNC_ERROR && parentEntity.getSyncState() != SyncState.DONE) {
                    this.queueParentUpsync(parentEntity);
                } else if (errorState && !markParentError(parentEntity)) {
                    logger.error("SyncEngine", " Error while updating the in progress entity");
                }
            }
        }
    }

    /**
     * Sets SyncEngine to upsync in progress entity
     */
    private void queueParentUpsync(BaseEntity entity) {
        Uri contentUri = ContentUris.withAppendedId(fileDao.getContentUri(), entity.getId());
        SyncEngine.getInstance().handleContentUri(contentUri, true);
    }

    /**
     * Marks the given entity that it has a failure and needs to be retried
     *
     * @return true when the entity was successfully updated in the DB otherwise false
     */
    private boolean markParentError(BaseEntity entity) {
        // Only the syncState column is written, so other fields of the entity that changed in the
        // meantime are not overwritten.
        entity.setSyncState(SyncState.UPSYNC_ERROR);
        List<String> cols = new ArrayList<>(Arrays.asList(new String[]{"syncState"}));
        int updateDB = fileDao.updatePartial(entity, cols);
        return updateDB > 0;
    }

    private void retrySubmit(BaseEntity entity) {
        logger.debug("SubmitEngine", "Retry Submit");
        // Trigger the form submit task directly
        SharefileWorkflowBackend backend = SharefileWorkflowBackend.create();
        FormSubmitTask task = new FormSubmitTask(null, entity, null, backend,
                FormSubmitTask.SubmitTrigger.NOTIFICATION, SyncEngine.getInstance());
        task.executeWithPriority(Thread.MAX_PRIORITY);
    }

    /*
     * Fetches a form entity
     */
    private BaseEntity findParentEntity(Long parentEntityId) {
        // parentEntityId must not be null, because it is unboxed here.
        return FormsDao.getInstance().getById(parentEntityId.longValue());
    }

    /**
     * This callback has no methods, and uploadFile never calls it.
     */
    public interface UpsyncCallback {

    }
}
