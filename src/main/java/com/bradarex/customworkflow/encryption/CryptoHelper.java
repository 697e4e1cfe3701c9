/*
 * Decrypts stored files and encrypts or decrypts strings as Base64, using ciphers from the
 * CryptoManager singleton, and removes plaintext copies of form and template files. Each cipher
 * request goes through CryptoManager.getInstance with the app context, so key and IV setup happen
 * on the first request. File work runs only when AppUtils.isCustomerIdMissing() is true.
 * deleteFormFiles runs on a background PriorityTask and visits the form's files, then the files of
 * its one matching template, then the temp directory. Failures are logged and reported as null or
 * skipped, never thrown to the caller.
 */
package com.bradarex.customworkflow.encryption;

import android.text.TextUtils;
import android.util.Base64;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.EntityUtils;
import com.bradarex.customworkflow.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class CryptoHelper {
    private static final Logger logger = Logger.forClass(CryptoHelper.class);

    /**
     * Decrypts the copy at EncryptionPaths.getFilePath(path) through a CipherInputStream and
     * returns the plaintext decoded with the platform default charset, or null if any step throws.
     * The buffer is sized to the encrypted file's length, which for CBC with padding is never
     * smaller than the plaintext.
     */
    public static String readEncryptedFile(String path) {
        String output = null;
        byte[] buffer;
        File file = new File(EncryptionPaths.getFilePath(path));
        buffer = new byte[(int) file.length()];
        Cipher cipher = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            cipher = CryptoManager.getInstance(SecureForm.getAppContext()).getCipher(CryptoManager.CipherMode.CRYPTO_MODE_DECRYPT);
            CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
            int readSoFar, error;
            // Reads chunks of up to 512 bytes, each appended at offset readSoFar; the loop ends on
            // the first read that returns 0 or -1.
            error = cipherInputStream.read(buffer, 0, 512);
            readSoFar = error;
            while (error > 0) {
                error = cipherInputStream.read(buffer, readSoFar, 512);
                if (error > 0) {
                    readSoFar = readSoFar + error;
                }
            }

            //convert data to string
            output = new String(Arrays.copyOfRange(buffer, 0, readSoFar), Charset.defaultCharset());

        } catch (Exception ex) {
            logger.error("Crypto", "Error reading file content. Error: " + ex);

        } finally {
            // doFinal ends the cipher's current operation; a failure here is logged at detail
            // level only and does not change output.
            if (cipher != null) {
                try {
                    cipher.doFinal();
                } catch (Exception ex1) {
                    logger.detail("Crypto", "Cipher cleanup failed. " + ex1.getMessage());
                }
            }
            StreamUtils.closeQuietly(inputStream);
        }
        return output;
    }

    /**
     * Encrypts the default-charset bytes in one doFinal call and returns them as Base64 with
     * DEFAULT flags, so long results contain line breaks. Null or empty input returns null without
     * creating a cipher, and so does any failure.
     */
    public static String encryptString(String data) {
        String encryption = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                byte[] bytes = data.getBytes(Charset.defaultCharset());
                Cipher encryptCipher = CryptoManager.getInstance(SecureForm.getAppContext()).getCipher(CryptoManager.CipherMode.CRYPTO_MODE_ENCRYPT);
                encryption = Base64.encodeToString(encryptCipher.doFinal(bytes), Base64.DEFAULT);
            } catch (Exception ex) {
                logger.error("Crypto", "Error encrypting string");
            }
        }
        return encryption;
    }

    /**
     * Reverses encryptString: Base64-decodes, decrypts in one doFinal call and builds a String
     * with the default charset. A round trip of "abc" gives "abc" only while the same key and IV
     * are in place. Null, empty or undecryptable input returns null.
     */
    public static String decryptString(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                Cipher decryptCipher = CryptoManager.getInstance(SecureForm.getAppContext()).getCipher(CryptoManager.CipherMode.CRYPTO_MODE_DECRYPT);
                byte[] decrypted = decryptCipher.doFinal(bytes);
                return new String(decrypted);
            } catch (Exception ex) {
                logger.error("Crypto", "Error decrypting to string");
            }
        }
        return null;
    }

    /**
     * Starts an EncryptFileTask on its default executor and returns at once without waiting for it
     * to finish.
     */
    public static void encryptFile(BaseEntityDao dao, BaseEntity entity) {
        if (AppUtils.isCustomerIdMissing()) {
            EncryptFileTask task = new EncryptFileTask(dao, entity, null);
            task.executeDefault();
        }
    }

    public static void removeDecryptedFile(BaseEntityDao dao, BaseEntity entity) {
        if (AppUtils.isCustomerIdMissing()) {
            // Delete the unencrypted copy once an encrypted copy exists and no upload is pending
            File actual = new File(entity.getFullPath());
            File encryptedFile = new File(EncryptionPaths.getFilePath(entity.getFullPath()));
            // A missing encrypted copy, a missing plaintext file or any of the four upload states
            // in isUploadPending leaves both the file and the entity state unchanged.
            if (encryptedFile.exists() && !isUploadPending(entity) && actual.exists()) {
                if (!actual.delete()) {
                    logger.error("Crypto", "Error deleting decrypted file");
                }
                // The state is saved even when delete() returned false; that failure is only
                // logged.
                EntityUtils.setEncryptionStateAndSave(dao, entity, EncryptionState.DECRYPTED_FILE_DELETION_DONE);
            }
        }
    }

    /**
     * formsEntity must be a FormsEntity, because the task casts it to read the server template id.
     */
    public static void deleteFormFiles(final FormsBaseEntity formsEntity) {
        PriorityTask<Void, Void, Void> task = new PriorityTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<BaseEntity> entityList = FormFilesDao.getInstance().query("parentId = ?", new String[]{formsEntity.getIdString()}, null);
                if (entityList != null) {
                    for (BaseEntity formUploadEntity : entityList) {
                        removeDecryptedFile(FormFilesDao.getInstance(), formUploadEntity);
                    }
                }
                String serverId = ((FormsEntity) formsEntity).getServerTemplateId();
                List<BaseEntity> templateResult = TemplatesDao.getInstance().query("serverId = ?", new String[]{serverId}, null);
                // Template files are processed only when exactly one template has this serverId;
                // zero or several matches skip the step.
                if (templateResult != null && templateResult.size() == 1) {
                    BaseEntity templateEntity = templateResult.get(0);
                    List<BaseEntity> templateFiles = TemplateFilesDao.getInstance().query("parentId = ?", new String[]{templateEntity.getIdString()}, null);
                    if (templateFiles != null) {
                        for (BaseEntity formUploadEntity : templateFiles) {
                            removeDecryptedFile(TemplateFilesDao.getInstance(), formUploadEntity);
                        }
                    }
                }

                final File tempDir = new File(StoragePaths.getTempPath());
                logger.detail("Crypto", "deleting all temp thumb files");
                final File[] children = tempDir.listFiles();
                if (children != null) {
                    for (final File child : children) {
                        // Only plain files directly inside the temp directory are deleted;
                        // subdirectories are left, and delete results are ignored.
                        if (child.isDirectory() == false) {
                            child.delete();
                        }
                    }
                }

                return null;
            }
        };
        task.executeDefault();
    }

    /**
     * True for the four upsync states, in which the plaintext file must stay on disk.
     */
    private static boolean isUploadPending(BaseEntity entity) {
        return entity.getSyncState() == BaseEntity.SyncState.UPSYNC_IN_PROGRESS ||
                entity.getSyncState() == BaseEntity.SyncState.UPSYNC ||
                entity.getSyncState() == BaseEntity.SyncState.UPSYNC_ERROR ||
                entity.getSyncState() == BaseEntity.SyncState.DEFER_UPSYNC;
    }
}
