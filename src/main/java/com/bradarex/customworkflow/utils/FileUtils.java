/*
 * Manages the app's files: private temp folders, the storage folder tree, and writing, reading and
 * moving file content. Whenever AppUtils.isCustomerIdMissing() is true, writes and copies go
 * through EncryptFileTask and reads can fall back to CryptoHelper. Otherwise plain java.io calls
 * are used. createRootFolders builds the base tree, and it must succeed before createEntityFolders
 * adds per-entity subfolders beneath it.
 */
package com.bradarex.customworkflow.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.google.common.io.Files;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.encryption.CryptoHelper;
import com.bradarex.customworkflow.encryption.EncryptFileTask;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.model.EntityType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FileUtils {

    private static Logger logger = Logger.forClass(FileUtils.class);

    /**
     * The getters create each temp folder before it is listed. Only files ending in ".pdf" are
     * removed, in the attachment folder as well, and any subfolders are left alone.
     */
    public static void clearTempFiles(Context context) {
        final File pdfDir = new File(getTempPdfDir(context));
        deletePdfFiles(pdfDir);
        final File attachmentDir = new File(getTempAttachmentDir(context));
        deletePdfFiles(attachmentDir);
    }

    /**
     * Looks only at the direct children of dir, skipping directories rather than descending into
     * them.
     */
    private static void deletePdfFiles(File dir) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                continue;
            }
            if (file.getAbsolutePath().endsWith(".pdf")) {
                file.delete();
            }
        }
    }

    @NonNull
    private static String getTempPdfDir(Context context) {
        // Built under the app-private files dir. mkdir creates a single level, which works because
        // the files dir itself already exists. The path is returned even if mkdir fails.
        String tempPdfDir = context.getFilesDir().getAbsoluteFile() + File.separator + "temp_pdf";

        File tempPdfDirFile = new File(tempPdfDir);
        if (!tempPdfDirFile.exists()) {
            tempPdfDirFile.mkdir();
        }
        return tempPdfDir;
    }

    @NonNull
    public static String getTempLogDir(Context context) {
        // Same pattern as the PDF folder, but public so other classes can place log files here.
        String tempLogDir = context.getFilesDir().getAbsoluteFile() + File.separator + "temp_log";

        File tempLogDirFile = new File(tempLogDir);
        if (!tempLogDirFile.exists()) {
            tempLogDirFile.mkdir();
        }
        return tempLogDir;
    }

    @NonNull
    private static String getTempAttachmentDir(Context context) {
        String attachmentDir = context.getFilesDir().getAbsoluteFile() + File.separator + "temp_attachment";

        File attachmentDirFile = new File(attachmentDir);
        if (!attachmentDirFile.exists()) {
            attachmentDirFile.mkdir();
        }
        return attachmentDir;
    }

    public static String getProviderAuthority() {
        return "com.pelvaro.workflows.tempfileprovider";
    }

    /**
     * When the customer id is missing, the source is written encrypted to destPath. Otherwise it
     * is moved by rename, so srcPath no longer exists afterwards. A failed rename returns false.
     */
    public static boolean copyFile(String destPath, String srcPath) {

        boolean result = true;
        try {
            // In this branch the source file is not renamed or deleted; only an encrypted copy is
            // written to destPath.
            if (AppUtils.isCustomerIdMissing()) {
                File encryptedFile = new EncryptFileTask(srcPath,
                        destPath,
                        null).encrypt();

                // A null result from encrypt() is the only failure this branch checks for.
                if (encryptedFile == null) {
                    result = false;
                    logger.error("Crypto", "Failed to write encrypted data while copying file");
                }


            }else {
                File src = new File(srcPath);
                if (src != null && src.exists()) {
                    File dest = new File(destPath);
                    // renameTo moves the file in one step, and its false return, for example
                    // across filesystems, becomes the method's result.
                    result = src.renameTo(dest);
                } else {
                    result = false;
                }
            }
        }catch (Exception e){
            // Any exception from either branch is reported only as false, with no log entry.
            result = false;
        }
        return result;
    }


    public static boolean writeToFile(String filePath, String content) {
        boolean result = false;
        OutputStream out = null;
        File tempFile = null;
        // An empty or null path or content returns false without touching the disk.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(content)) {
            result = true;
            try {
                //If customer id not available encrypt file and stor it
                if (AppUtils.isCustomerIdMissing()) {
                    // The plaintext first goes to a temp file with a UUID name under the base dir.
                    // The encrypted copy is then written to the path that EncryptionPaths derives
                    // from filePath, not to filePath itself.
                    String tempFilePath = StoragePaths.getBaseDir() + StoragePaths.tempFilesFolder + FileNameUtils.generateUuid();

                    tempFile = new File(tempFilePath);
                    out = new FileOutputStream(tempFile);
                    // getBytes() uses the platform default charset, which matches the
                    // Charset.defaultCharset() that readFileContent uses to decode.
                    out.write(content.getBytes());
                    // Flushing before encrypt() ensures all bytes have reached the temp file,
                    // because the stream is still open while EncryptFileTask reads it.
                    out.flush();

                    File encryptedFile = new EncryptFileTask(tempFilePath,
                            EncryptionPaths.getFilePath(filePath),
                            null).encrypt();

                    if (encryptedFile == null) {
                        result = false;
                        logger.error("Crypto", "Failed to write encrypted data to file");
                    }

                } else {
                    final File file = new File(filePath);
                    out = new FileOutputStream(file);
                    out.write(content.getBytes());
                    out.flush();
                }
            } catch (Exception e) {
                logger.error("File", "Error writing data to file. Error: ", e);
                result = false;
            } finally {
                try {
                    // Runs on success and on failure alike: the stream is closed and the plaintext
                    // temp copy is deleted. An IllegalStateException raised here is ignored, so
                    // the result stays as set above.
                    StreamUtils.closeStream(out);

                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                }catch (IllegalStateException ignore){


                }

            }
        }
        return result;
    }

    public static String readFileContent(String filePath) {
        String content = null;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                final File file = new File(filePath);
                // While the customer id is missing, an existing plain file at filePath is read
                // directly. CryptoHelper is used only when no file exists there, and it receives
                // the same filePath.
                if (AppUtils.isCustomerIdMissing()) {
                    if (!file.exists()) {
                        //encrypted file to read
                        content = CryptoHelper.readEncryptedFile(filePath);
                    } else {
                        content = Files.toString(file, Charset.defaultCharset());
                    }
                } else {
                    content = Files.toString(file, Charset.defaultCharset());
                }

            } catch (IOException e) {
                // On an IOException, or when the path is empty, the method returns null after
                // logging.
                logger.error("File", "failed to read file content.");
            }
        } else {
            logger.error("File", "File path is empty");
        }
        return content;
    }


    /**
     * Creates folders in a fixed order: templates, template files, forms, form files, thumbnails,
     * then temp. When the customer id is missing, three more follow: media, encrypted files and
     * temp files. Each step runs only if the one before it succeeded, so a failure at forms skips
     * every later folder and returns false after one log entry.
     */
    public static boolean createRootFolders() {

        boolean result = false;

        //create Template folder
        File templateFolder = new File(StoragePaths.getBaseDir(), StoragePaths.templatesFolder);

        // mkdirs returns false for a folder that already exists, so the exists() check comes first
        // to keep an existing folder from counting as a failure.
        if (!templateFolder.exists() && !templateFolder.mkdirs()) {
            logger.error("Forms", "Failed to create template root folder.");
        } else {

            //create Template files folder
            templateFolder = new File(StoragePaths.getBaseDir(), StoragePaths.templateFilesFolder);

            if (!templateFolder.exists() && !templateFolder.mkdirs()) {
                logger.error("Forms", "Failed to create template files root folder.");
            } else {

                //create forms folder
                templateFolder = new File(StoragePaths.getBaseDir(), StoragePaths.formsFolder);
                if (!templateFolder.exists() && !templateFolder.mkdirs()) {
                    logger.error("Forms", "Failed to create forms root folder.");
                } else {

                    //create forms files folder
                    templateFolder = new File(StoragePaths.getBaseDir(), StoragePaths.formFilesFolder);
                    if (!templateFolder.exists() && !templateFolder.mkdirs()) {
                        logger.error("Forms", "Failed to create form files root folder.");
                    } else {

                        //create thumbnails folder
                        templateFolder = new File(StoragePaths.getThumbsPath());
                        if (!templateFolder.exists() && !templateFolder.mkdirs()) {
                            logger.error("Forms", "Failed to create thumbnail root folder.");
                        } else {

                            //create thumbnails temp folder
                            templateFolder = new File(StoragePaths.getTempPath());
                            if (!templateFolder.exists() && !templateFolder.mkdirs()) {
                                logger.error("Forms", "Failed to create thumbnails temp folder.");
                            } else {

                                // If customer id is not available create root folders for encryption
                                // key, decrypted files and temp decrypted files
                                if (AppUtils.isCustomerIdMissing()) {

                                    //create encryption key root folder
                                    templateFolder = new File(StoragePaths.getMediaPath());
                                    if (!templateFolder.exists() && !templateFolder.mkdirs()) {
                                        logger.error("Forms", "Failed to create encryption key root folder.");
                                    } else {

                                        //create decrypted files folder
                                        templateFolder = new File(StoragePaths.getEncryptedFilesPath());
                                        if (!templateFolder.exists() && !templateFolder.mkdirs()) {
                                            logger.error("Forms", "Failed to create decrypted files root folder.");
                                        } else {

                                            //create tem decrypted files folder
                                            templateFolder = new File(StoragePaths.getTempFilesPath());
                                            if (!templateFolder.exists() && !templateFolder.mkdirs()) {
                                                logger.error("Forms", "Failed to create temp decrypted files root folder.");
                                            } else {

                                                result = true;
                                            }
                                        }
                                    }
                                }else {
                                    // With a customer id present, the three encryption folders are
                                    // not needed, so success is reached here.
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public static boolean createEntityFolders(EntityType entityType, FormsBaseEntity entity) {

        boolean result = false;
        File formFolder = null, fileFolder = null;
        // Each path is plain string concatenation of base dir, folder constant and the entity's
        // local folder name, so the constants and the folder name must supply their own
        // separators.
        if (entityType == EntityType.TEMPLATE_ENTITY) {
            //create Template folder
            formFolder = new File(StoragePaths.getBaseDir().getPath() + StoragePaths.templatesFolder + entity.getLocalFolderName());
            fileFolder = new File(StoragePaths.getBaseDir().getPath() + StoragePaths.templateFilesFolder + entity.getLocalFolderName());

        } else if (entityType == EntityType.FORMS_ENTITY) {
            formFolder = new File(StoragePaths.getBaseDir().getPath() + StoragePaths.formsFolder + entity.getLocalFolderName());
            fileFolder = new File(StoragePaths.getBaseDir().getPath() + StoragePaths.formFilesFolder + entity.getLocalFolderName());
        }

        // Unlike createRootFolders there is no exists() check, so an already existing folder makes
        // mkdirs return false and the method reports false. For any other entity type both folders
        // stay null and the method returns true without creating anything.
        if (formFolder != null && !formFolder.mkdirs()) {
            logger.error("SyncEngine", "Error creating form folder.");
        } else {

            // Reached only when the form folder was created or is null; the files folder is tried
            // only after that.
            if (fileFolder != null && !fileFolder.mkdirs()) {
                logger.error("SyncEngine", "Error creating files folder.");
            } else {
                result = true;
            }
        }
        return result;
    }
}
