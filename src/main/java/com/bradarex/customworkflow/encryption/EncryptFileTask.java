/*
 * Encrypts one file with CryptoManager's encrypt-mode cipher, writing through a CipherOutputStream
 * into a temporary file that is then renamed to the target path. Callers can run encrypt alone, as
 * EntityEncryptionTask does, or run encryptAndPersist to also record the entity's progress. They
 * can also execute the task, whose background step runs encryptAndPersist and whose onPostExecute
 * passes the file or null to the callback. The entity and dao are set only by the entity
 * constructor, so tasks built from plain paths never touch the database. copyStream reports
 * whole-percent progress against the plain source length.
 */
package com.bradarex.customworkflow.encryption;

import android.support.annotation.Nullable;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.utils.EntityUtils;
import com.bradarex.customworkflow.utils.FileNameUtils;
import com.bradarex.customworkflow.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

public class EncryptFileTask extends PriorityTask<String, Integer, File> {

    private final static Logger logger = Logger.forClass(EncryptFileTask.class);

    private File sourceFile;
    private File targetFile;
    private File tempFile;
    private boolean cancelled;

    private EncryptCallback callback;
    private BaseEntity entity;
    private BaseEntityDao dao;

    private long sourceLength = 0;

    public EncryptFileTask(String sourcePath, String targetPath, EncryptCallback callback) {
        sourceFile = new File(sourcePath);
        targetFile = new File(targetPath);
        // The UUID-based name gives each task its own temporary file, independent of the source
        // name.
        tempFile = new File(StoragePaths.getBaseDir(), StoragePaths.tempFilesFolder + FileNameUtils.generateUuid());
        this.callback = callback;
    }

    /**
     * The target is the encrypted folder plus the entity file's name, via
     * EncryptionPaths.getFilePath.
     */
    public EncryptFileTask(BaseEntityDao dao, BaseEntity entity, EncryptCallback callback) {
        this(entity.getFullPath(), EncryptionPaths.getFilePath(entity.getFullPath()), callback);
        this.dao = dao;
        this.entity = entity;
    }

    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[2048];
        int count;

        double totalBytes = 0;
        int thresholdProgress = 0;
        int progress = 0;

        // The counted bytes are plain input, so they track sourceLength; the loop stops when read
        // returns zero or -1.
        while ((count = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, count);
            totalBytes += count;

            progress = calculateProgress((long)totalBytes, sourceLength);
            if (progress != thresholdProgress) {
                thresholdProgress = progress;
                publishProgress(thresholdProgress);
            }

            // Returning skips the flush; encrypt then deletes the partial temporary file.
            if (cancelled) {
                logger.detail("Crypto", "File Encrypt cancelled: " + sourceFile.getAbsolutePath());
                return;
            }
        }
        outputStream.flush();
    }

    @Override
    protected File doInBackground(String... params) {
        return encryptAndPersist();
    }

    @Nullable
    public File encryptAndPersist() {
        File encryptedFile = encrypt();
        // Progress is recorded only for entity-built tasks, and only when the encrypted file
        // exists with at least one byte; this is checked after encrypt has closed its streams.
        if (encryptedFile != null && entity != null && dao != null
                && encryptedFile.exists() && encryptedFile.length() > 0) {
            EntityUtils.setEncryptionStateAndSave(dao, entity, EncryptionState.FILE_ENCRYPTION_DONE);
            // Because this runs after the state is saved, an entity left at FILE_ENCRYPTION_DONE
            // gets only this removal repeated by EntityEncryptionTask.
            CryptoHelper.removeDecryptedFile(dao, entity);
        }
        return encryptedFile;
    }

    @Nullable
    public File encrypt() {
        boolean result = false;
        if (tempFile != null) {
            InputStream fis = null;
            OutputStream out = null;
            try {
                sourceLength = sourceFile.length();
                // A missing source also reports 0 bytes, so both cases end here with null before
                // any cipher is requested.
                if (sourceLength <= 0) {
                    logger.error("Crypto", "Source file has no bytes");
                } else {

                    Cipher cipher = CryptoManager.getInstance(SecureForm.getAppContext()).getCipher(CryptoManager.CipherMode.CRYPTO_MODE_ENCRYPT);
                    fis = new FileInputStream(sourceFile);
                    out = new CipherOutputStream(new FileOutputStream(tempFile), cipher);
                    copyStream(fis, out);

                    if (cancelled) {
                        deleteTempFile();
                    } else {
                        // After finishing streaming from input_file to output_file, rename the output_file to target_file
                        if (renameTempToTarget()) {
                            result = true;
                        } else {
                            // The unrenamed temporary output is deleted by the call after the try
                            // block.
                            logger.error("Crypto", "Unable to rename the file");
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("Crypto", "Error encrypting file. Error: " + e.getMessage());
            } finally {
                StreamUtils.closeQuietly(fis);
                StreamUtils.closeQuietly(out);
            }
        } else {
            logger.error("Crypto", "Can't create temporary file/folder");
        }
        // Runs on every path; it does nothing after a successful rename and otherwise removes
        // partial ciphertext.
        deleteTempFile();
        return (result ? targetFile : null);
    }

    private boolean renameTempToTarget() {
        int retry = 0;
        boolean result;
        do {
            retry++;
            result = tempFile.renameTo(targetFile);
        } while (!result && retry < 3);
        return result;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        if (this.callback != null) {
            this.callback.onEncrypted(file);
        }
    }

    private void deleteTempFile() {
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                logger.error("Crypto", "Failed to delete temporary file");
            }
        }
    }

    /**
     * Truncated percentage, e.g. 512 of 2048 bytes gives 25; values above 100 are reported as 99.
     */
    private int calculateProgress(long bytes, long totalBytes) {
        int progress = (int) (100.0 * bytes / totalBytes);
        if (progress > 100) {
            progress = 99;
        }
        return progress;
    }

    /**
     * Receives the target file, or null when encryption failed, was cancelled or the source was
     * empty.
     */
    public interface EncryptCallback {
        void onEncrypted(File file);
    }
}
