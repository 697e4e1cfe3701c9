/*
 * Decrypts one file with the decrypt-mode cipher from CryptoManager, streaming it into a temporary
 * file that is then renamed to the target path. decrypt does the work and can be called
 * synchronously, as EncryptionPaths.isAvailable does, or through the task, whose background step
 * calls it and whose onPostExecute passes the result to the callback. copyStream publishes
 * whole-percent progress while it copies. The result is the target file on success, and null on
 * failure, an empty source or cancellation.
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
import com.bradarex.customworkflow.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class DecryptFileTask extends PriorityTask<String, Integer, File> {

    private final static Logger logger = Logger.forClass(DecryptFileTask.class);

    private File sourceFile;
    private File targetFile;
    private File tempFile;
    private boolean cancelled;

    private DecryptCallback callback;
    private BaseEntity entity;
    private BaseEntityDao dao;

    private long sourceLength = 0;

    public DecryptFileTask(String sourcePath, String targetPath, DecryptCallback callback) {
        sourceFile = new File(sourcePath);
        targetFile = new File(targetPath);
        tempFile = new File(StoragePaths.getBaseDir(), StoragePaths.tempFilesFolder + sourceFile.getName());
        this.callback = callback;
    }

    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buf = new byte[2048];

        int len;
        double totalBytes = 0;
        int progress = 0;
        int threshold = 0;
        // The loop ends when read returns zero or -1; the bytes counted here are decrypted output,
        // while sourceLength is the encrypted file's size.
        while ((len = inputStream.read(buf)) > 0) {
            outputStream.write(buf, 0, len);

            totalBytes += len;

            threshold = calculateProgress((long) totalBytes, sourceLength);
            if (threshold != progress) {
                progress = threshold;
                publishProgress(progress);
            }

            // Returning here skips the flush; decrypt sees the same flag and deletes the partial
            // temporary file instead of renaming it.
            if (cancelled) {
                logger.detail("Crypto", "File Decrypt cancelled: " + sourceFile.getAbsolutePath());
                return;
            }
        }
        outputStream.flush();
    }

    @Override
    protected File doInBackground(String... params) {
        File decryptedFile = decrypt();
        // State is saved only when a file came back and both entity and dao are set; otherwise the
        // result is returned as is.
        if (decryptedFile != null && entity != null && dao != null) {
            EntityUtils.setEncryptionStateAndSave(dao, entity, EncryptionState.FILE_ENCRYPTION_DONE);
        }
        return decryptedFile;
    }

    @Nullable
    public File decrypt() {
        boolean result = false;
        if (tempFile != null) {
            InputStream fis = null;
            OutputStream out = null;
            try {
                // sourceLength must be set before copyStream runs, because calculateProgress
                // divides by it; a missing file also reports 0 bytes and is rejected here.
                sourceLength = sourceFile.length();
                if (sourceLength <= 0) {
                    logger.error("Crypto", "Source file has no bytes");
                } else {
                    Cipher cipher = CryptoManager.getInstance(SecureForm.getAppContext()).getCipher(CryptoManager.CipherMode.CRYPTO_MODE_DECRYPT);
                    fis = new CipherInputStream(new FileInputStream(sourceFile), cipher);

                    out = new FileOutputStream(tempFile);
                    copyStream(fis, out);

                    if (cancelled) {
                        deleteTempFile();
                    } else {
                        // After finishing streaming from input_file to output_file, rename the output_file to target_file;
                        // the outcome of the rename decides the result
                        result = renameTempToTarget();
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from cipher setup, leaves result false, so null is
                // returned.
                logger.error("Crypto", "Error decrypting file. Exception: " + e.getMessage());
            } finally {
                StreamUtils.closeQuietly(fis);
                StreamUtils.closeQuietly(out);
            }
        } else {
            logger.error("Crypto", "Can't create temporary file/folder");
        }
        // Runs on every path: after a successful rename the temporary file is already gone, and
        // otherwise this removes leftover output.
        deleteTempFile();

        return (result ? targetFile : null);
    }

    /**
     * Makes up to three immediate attempts and stops at the first success.
     */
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
            // The callback also receives null when decryption failed.
            this.callback.onDecrypted(file);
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
     * Truncates to a whole percentage, e.g. 1500 of 4000 bytes gives 37; anything above 100 is
     * reported as 99.
     */
    private int calculateProgress(long bytes, long totalBytes) {
        int progress = (int) (100.0 * bytes / totalBytes);
        if (progress > 100) {
            progress = 99;
        }
        return progress;
    }

    public interface DecryptCallback {
        void onDecrypted(File file);
    }
}
