/*
 * Uploads the local file of one FormFilesEntity into the folder at uploadUri and updates the
 * entity from the server's copy. upload checks the entity's type, state and retry count, opens the
 * file, marks the entity UPSYNC_IN_PROGRESS and starts the upload with a listener. On completion
 * the listener lists the folder by the entity's server file name and copies the item id, stream
 * id, URL and, for files, the hash onto the entity. It then saves the entity and tells the
 * callback. Every failure path goes through notifyUploadError, which marks the entity UPSYNC_ERROR
 * and calls onUploadFailed.
 */
package com.bradarex.customworkflow.backend.task;

import com.pelvaro.sharefile.api.exceptions.SFSDKException;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.customworkflow.backend.ShareFileBackend;
import com.bradarex.customworkflow.backend.SharefileApi;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.encryption.CryptoHelper;
import com.bradarex.customworkflow.exception.AuthenticationException;
import com.bradarex.customworkflow.exception.ExceptionMapper;
import com.bradarex.customworkflow.exception.ServerException;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

public class FileUploadTask extends PriorityTask<Void, Void, Void> {

    private final URI controlPlaneUrl;
    private final UploadCallback callback;
    private final SharefileApi backend;
    private final BaseEntity entity;
    private final BaseEntityDao entityDao;
    private final URI uploadUri;
    /**
     * Holds the failure passed to ExceptionMapper and the callback. It stays null on paths that
     * fail without an exception, such as a wrong state or too many retries.
     */
    private Exception error;
    private String parentId;
    private static final com.pelvaro.commons.logger.Logger logger = com.pelvaro.commons.logger.Logger.forClass(FileUploadTask.class);
    private InputStream inputStream;

    public FileUploadTask(BaseEntity entity, UploadCallback callback, URI uploadUri, String parentId, String urlToUse) {
        this.entity = entity;
        // The DAO is always the FormFilesDao instance, which matches the FormFilesEntity check in
        // upload.
        this.entityDao = FormFilesDao.getInstance();
        this.backend = new ShareFileBackend(urlToUse);
        this.callback = callback;
        this.parentId = parentId;
        this.uploadUri = uploadUri;
        // A current account must exist when the task is created, because its control plane URL is
        // read here.
        this.controlPlaneUrl = AccountController.getInstance().getCurrentAccount().getCPURL();
    }

    @Override
    protected Void doInBackground(Void... params) {
        upload();
        return null;
    }

    private void upload() {

        // Only FormFilesEntity instances are uploaded, because the success path casts to that type
        // to store the hash.
        if ((entity != null) && (entity instanceof FormFilesEntity)) {
            // UPSYNC_ERROR is accepted so failed uploads are retried. The retry check below allows
            // counts 0 to 2, so a count of 3 is refused.
            if (entity.getSyncState() == BaseEntity.SyncState.UPSYNC || entity.getSyncState() == BaseEntity.SyncState.UPSYNC_ERROR) {
                if (entity.getRetryCount() < 3) {
                    try {
                        File file = new File(entity.getFullPath());
                        inputStream = new FileInputStream(file);
                        // The state changes only after the file has been opened. A missing file
                        // therefore reaches the catch below with the entity still in its old
                        // state, and is then marked failed.
                        AppUtils.setSyncStateAndSave(BaseEntity.SyncState.UPSYNC_IN_PROGRESS, entity, entityDao);
                        com.pelvaro.sharefile.api.https.upload.f.a uploadListener = new com.pelvaro.sharefile.api.https.upload.f.a() {
                            @Override
                            public void a(long totalBytesUploaded, long totalBytes, long percentage) {
                            }

                            @Override
                            public void a(long statusCode) {
                            }

                            @Override
                            public void a(SFSDKException sfsdkException, long l) {
                                logger.error("SyncEngine", "Error uploading file: " + entity.getServerFileName(), sfsdkException);
                                error = sfsdkException;
                                StreamUtils.closeQuietly(inputStream);
                                notifyUploadError();
                            }

                            @Override
                            public void a(long uploadStatusCode, String successData) {
                                try {
                                    // The uploaded file is looked up by name in the folder it was uploaded to.
                                    SFODataFeed<SFItem> sfItemFeed = backend.listItems(uploadUri, null, entity.getServerFileName(), false);
                                    if (sfItemFeed != null) {
                                        ArrayList<SFItem> files = sfItemFeed.getFeed();
                                        // Exactly one match is required. An empty or null list and
                                        // several matches all take the else branch and fail the
                                        // upload.
                                        if ((files != null) && (files.size() == 1)) {
                                            SFItem item = files.get(0);
                                            entity.setItemId(item.getId());
                                            entity.setStreamId(item.getStreamID());
                                            // The hash is copied only when the isFileType check on
                                            // d returns true, and that check guards the cast to
                                            // SFFile.
                                            if(com.pelvaro.sharefile.api.enumerations.d.isFileType(item)){
                                                ((FormFilesEntity) entity).setHash(((SFFile) item).getHash());
                                            }
                                            entity.setUrl(item.geturl().toString());
                                            entity.setAllSuccess();
                                            // The callback hears of success, and the decrypted
                                            // copy is removed, only after the database update
                                            // changes at least one row.
                                            int successfullyUpdated = entityDao.update(entity);
                                            if (successfullyUpdated > 0) {
                                                logger.info("SyncEngine", "File uploaded: " + entity.getServerFileName());
                                                if (callback != null) {
                                                    callback.onUploaded(entity.getServerFileName());
                                                }
                                                CryptoHelper.removeDecryptedFile(entityDao, entity);
                                            } else {
                                                logger.error("DB", "Failed to update uploaded file details in DB", new String[0]);
                                                notifyUploadError();
                                            }
                                        } else {
                                            logger.error("SyncEngine", "Multiple files with same name in folder " + entity.getServerFileName(), new String[0]);
                                            notifyUploadError();
                                        }
                                    } else {
                                        logger.error("SyncEngine", "Uploaded file not found on server " + entity.getServerFileName(), new String[0]);
                                        notifyUploadError();
                                    }
                                } catch (AuthenticationException | ServerException e) {
                                    logger.error("SyncEngine", "Uploaded file check error " + entity.getServerFileName(), e);
                                    error = e;
                                    notifyUploadError();
                                } finally {
                                    StreamUtils.closeQuietly(inputStream);
                                }
                            }
                        };
                        // The length sent is taken from the file on disk, and the server file name
                        // is used for both name arguments.
                        backend.uploadFile(uploadUri, entity.getServerFileName(), entity.getServerFileName(), file.length(), inputStream, uploadListener);
                    } catch (ServerException | FileNotFoundException e) {
                        logger.error("SyncEngine", "File upload failed for " + entity.getServerFileName() + "Error: " + e, new String[0]);
                        error = e;
                        notifyUploadError();
                    } finally {
                        // The stream is also closed here once uploadFile returns or throws.
                        StreamUtils.closeQuietly(inputStream);
                    }
                } else {
                    logger.info("SyncEngine", "skipping upload as cmd is not upsync or retry count exceeded: " + entity.getServerFileName());
                    notifyUploadError();
                }
            } else {
                logger.info("SyncEngine", "skipping upload as cmd is not upsync or retry count exceeded: " + entity.getServerFileName());
                notifyUploadError();
            }
        } else {
            logger.error("SyncEngine", "skipping non file upload: ", new String[0]);
            notifyUploadError();
        }
    }

    /**
     * Only logs unless both a callback and a FormFilesEntity are present, so without a callback
     * the entity is not marked UPSYNC_ERROR.
     */
    private void notifyUploadError() {
        if ((callback != null) && (entity != null) && (entity instanceof FormFilesEntity)) {
            ExceptionMapper.applySyncFailure(error, entityDao, entity, BaseEntity.SyncState.UPSYNC_ERROR);
            callback.onUploadFailed(entity.getServerFileName(), error);
        } else {
            logger.error("SyncEngine", "file upload error handling failed as callback or form file entity is null", new String[0]);
        }
    }

    /**
     * onUploaded receives the server file name after a successful database update. onUploadFailed
     * receives it together with the recorded error, which may be null.
     */
    public interface UploadCallback {
        void onUploaded(String fileName);
        void onUploadFailed(String fileName, Exception fileEx);
    }
}
