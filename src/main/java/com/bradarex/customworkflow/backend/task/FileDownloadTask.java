/*
 * Downloads the content of one BaseEntity to its local full path and updates its sync state.
 * download checks the entity's state and retry count, opens the output file and marks the entity
 * DOWNSYNC_IN_PROGRESS. It then either streams a shared link with the current account's identity
 * or downloads by item id through a listener. finalizeDownload closes the stream, encrypts when
 * required and marks the entity successful. Failures are kept in the error field, which
 * onPostExecute uses to choose between the callback's onError and onSuccess.
 */
package com.bradarex.customworkflow.backend.task;

import android.text.TextUtils;

import com.pelvaro.sharefile.api.exceptions.SFSDKException;
import com.pelvaro.sharefile.api.models.SFFile;
import com.bradarex.customworkflow.backend.ShareFileBackend;
import com.bradarex.customworkflow.backend.SharefileApi;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.encryption.EncryptFileTask;
import com.bradarex.customworkflow.exception.ExceptionMapper;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.helpers.MediaFileHelper;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileDownloadTask extends PriorityTask<Void, Void, Boolean> {

    private final BaseEntityDao entityDao;
    private BaseEntity entity;
    private final Callback callback;
    /**
     * Set by download, the listener or finalizeDownload; any non-null value makes onPostExecute
     * call onError whatever Boolean was returned.
     */
    private Exception error;
    private final SharefileApi downloader;
    private static final com.pelvaro.commons.logger.Logger logger = com.pelvaro.commons.logger.Logger.forClass(FileDownloadTask.class);
    /**
     * Opened in download and closed in finalizeDownload, in the listener's failure method, or in
     * the catch in doInBackground.
     */
    private OutputStream outputStream;

    public FileDownloadTask(BaseEntity entity, BaseEntityDao entityDao, Callback callback, String url) {
        this.entity = entity;
        this.entityDao = entityDao;
        this.callback = callback;
        // Each task builds its own backend from the given url.
        this.downloader = new ShareFileBackend(url);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            download();
        } catch (Exception e) {
            error = e;
            StreamUtils.closeQuietly(outputStream);
            logger.error("SyncEngine", "File download failed: ", e);
            ExceptionMapper.applySyncFailure(e, entityDao, entity, BaseEntity.SyncState.DOWNSYNC_ERROR);
        }
        // Always TRUE; onPostExecute tells success from failure by the error field.
        return Boolean.TRUE;
    }

    public void download() throws Exception {

        if ((entity != null)) {
            // Both DOWNSYNC and DOWNSYNC_ERROR can be downloaded, so a failed download is retried.
            if (entity.getSyncState() == BaseEntity.SyncState.DOWNSYNC || entity.getSyncState() == BaseEntity.SyncState.DOWNSYNC_ERROR) {
                // Allows three attempts: a retry count of 2 proceeds, while a count of 3 is
                // refused with a Retry Count Exception.
                if (entity.getRetryCount() < 3) {
                    if (!TextUtils.isEmpty(entity.getFullPath())) {
                        File downloadFile = new File(entity.getFullPath());
                        // The file is opened for writing before the state changes, so if it cannot
                        // be opened the exception leaves the entity in its old state.
                        outputStream = new FileOutputStream(downloadFile);
                        AppUtils.setSyncStateAndSave(BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS, entity, entityDao);
                        // Shared links are streamed with the current user's identity; without a
                        // current account nothing is streamed and the download fails.
                        if (entity.getSharedDownloadURL() != null) {
                            Account account = AccountController.getInstance().getCurrentAccount();
                            if (account != null) {
                                downloader.streamFileContent(entity.getSharedDownloadURL(), entity.getItemId(), outputStream, account.getUsername(), account.getFirstname(), account.getLastname(), account.getDomain());
                                finalizeDownload();
                            } else {
                                error = new IllegalStateException("No current account");
                            }
                        } else {
                            // Without a shared link, the file is identified by the entity's item
                            // id and URL.
                            SFFile file = new SFFile();
                            file.setId(entity.getItemId());
                            file.seturl(entity.getUrlInURIFormat());
                            com.pelvaro.sharefile.api.https.h.a listener = new com.pelvaro.sharefile.api.https.h.a() {
                                @Override
                                public void a(SFSDKException error, long totalBytes) {
                                    logger.error("SyncEngine", "File download failed: " + entity.getServerFileName(), error);
                                    FileDownloadTask.this.error = error;
                                    ExceptionMapper.applySyncFailure(error, entityDao, entity, BaseEntity.SyncState.DOWNSYNC_ERROR);
                                    // The stream is closed here on failure and in finalizeDownload on
                                    // success.
                                    StreamUtils.closeQuietly(outputStream);
                                }

                                @Override
                                public void a(long totalBytesDownloaded, String sharefileUniqueId) {
                                    logger.info("SyncEngine", "File downloaded: " + entity.getServerFileName());
                                    finalizeDownload();
                                }

                                @Override
                                public void a(long totalBytesDownloaded) {

                                }
                            };
                            downloader.downloadFile(file, outputStream, listener);
                        }
                    } else {
                        logger.error("SyncEngine", "Download file path is empty", new String[0]);
                        error = new IllegalArgumentException(entity.getFullPath());
                    }
                } else {
                    logger.info("SyncEngine", "skipping download as state is not downsync or retry limit exceeded: " + entity.getStreamId());
                    error = new IllegalStateException("Retry Count Exception");
                }
            } else {
                // A state other than DOWNSYNC or DOWNSYNC_ERROR is an error only when the retry
                // count has reached 3. Otherwise download returns without error and the callback
                // later gets onSuccess.
                logger.info("SyncEngine", "skipping download as state is not downsync or retry limit exceeded: " + entity.getStreamId());
                if (entity.getRetryCount() >= 3) {
                    error = new IllegalStateException("Retry Count Exception");
                }
            }
        } else {
            // A null entity sets no error either, so it also ends in onSuccess.
            logger.info("SyncEngine", "skipping non file download: ");
        }
        // Rethrown so the catch in doInBackground applies the shared failure handling.
        if (error != null) {
            throw error;
        }
    }

    /**
     * The output stream is closed first, so the downloaded file is complete before it is encrypted
     * or its metadata is generated.
     */
    private void finalizeDownload(){

        StreamUtils.closeQuietly(outputStream);
        boolean successfullyEncrypted = false;

        // Encryption runs only when isCustomerIdMissing returns true; otherwise the download
        // counts as successful without it. Encryption counts as done only when a file is returned
        // and exists on disk.
        if(AppUtils.isCustomerIdMissing()) {
            EncryptFileTask encryptTask = new EncryptFileTask(entityDao, entity, null);
            File encryptedFile = encryptTask.encrypt();
            successfullyEncrypted = encryptedFile != null && encryptedFile.exists();
            if (successfullyEncrypted) {
                logger.error("SyncEngine", "created encryptedFile for the downloaded", new String[0]);
            }
        }else {
            successfullyEncrypted = true;
        }

        // On success all sync flags are set, metadata is generated and the entity is saved. On
        // failure the entity is marked DOWNSYNC_ERROR and error is set, so the callback gets
        // onError.
        if (successfullyEncrypted) {
            entity.setAllSuccess();
            MediaFileHelper.generateMetadata(entity);
            entityDao.update(entity);
        }else{
            //handle if its not successfully encrypted.
            ExceptionMapper.applySyncFailure(new Exception("Cannot encrypt file"), entityDao, entity, BaseEntity.SyncState.DOWNSYNC_ERROR);
            error = new Exception("Exception while encrypting file");
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {

        // With no callback, the outcome is visible only through the entity's stored state.
        if (callback != null) {
            if (error != null) {
                callback.onError(error);
            }else {
                callback.onSuccess(success);
            }
        }
    }
}
