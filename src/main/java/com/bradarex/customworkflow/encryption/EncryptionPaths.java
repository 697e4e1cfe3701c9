/*
 * Maps a plain file path to its encrypted copy, thumbnail copy or temp location, and restores
 * plain files on demand by decrypting the encrypted copy. Every derived path keeps only the
 * source's file name and joins it to a fixed storage folder. Decryption and encrypted-copy cleanup
 * happen only when AppUtils.isCustomerIdMissing() returns true; otherwise a missing plain file
 * counts as unavailable. decryptIfMissingOfType decrypts asynchronously and answers through a
 * ResultCallback, while isAvailable decrypts on the calling thread.
 */
package com.bradarex.customworkflow.encryption;

import android.text.TextUtils;

import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.utils.AppUtils;

import java.io.File;

public class EncryptionPaths {

    public enum PathType {
        FILE,
        BITMAP
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }

    public static String getPathForType(String path, PathType type) {
        String targetPath = "";
        switch (type) {
            case FILE:
                targetPath = getFilePath(path);
                break;
            case BITMAP:
                targetPath = getBitmapPath(path);
                break;
        }
        return targetPath;
    }

    /**
     * Only the name is kept: "/data/forms/a.pdf" becomes the base directory path, then
     * encryptedFilesFolder, then "a.pdf", with no separator added here.
     */
    public static String getFilePath(String in_file) {
        String folder = StoragePaths.getBaseDir().getPath() + StoragePaths.encryptedFilesFolder;
        String fileName = new File(in_file).getName();
        return folder + fileName;
    }

    public static String getBitmapPath(String in_file) {
        String folder = StoragePaths.getBaseDir().getPath() + StoragePaths.thumbsFolder;
        String fileName = new File(in_file).getName();
        return folder + fileName;
    }

    public static String getTempPath(String in_file) {
        String folder = StoragePaths.getTempPath();
        String fileName = new File(in_file).getName();
        return folder + fileName;
    }

    public static void decryptIfMissing(String filePath, ResultCallback callback) {
        // The source name and the destination are the same path, so the plain file is restored
        // where callers expect it.
        decryptIfMissingOfType(filePath, filePath, PathType.FILE, callback);
    }

    public static void decryptIfMissing(String filePath, String destinationPath, ResultCallback callback) {
        decryptIfMissingOfType(filePath, destinationPath, PathType.FILE, callback);
    }

    public static void decryptIfMissingOfType(final String filePath, String destinationPath, PathType type,
                                              final ResultCallback callback) {
        // With a null callback nothing is checked or started.
        if (callback != null) {
            if (TextUtils.isEmpty(filePath)) {
                callback.onResult(false);
            } else if (new File(destinationPath).exists()) {
                callback.onResult(true);
            } else {
                if (AppUtils.isCustomerIdMissing()) {
                    // The encrypted path comes from filePath, so destinationPath only decides
                    // where the plain copy lands.
                    String encryptedFilePath = getPathForType(filePath, type);
                    DecryptFileTask decoder = new DecryptFileTask(encryptedFilePath, destinationPath, new DecryptFileTask.DecryptCallback() {
                        @Override
                        public void onDecrypted(File file) {
                            callback.onResult(file != null && file.exists());
                        }
                    });
                    // The answer arrives later from the task's callback and is true only for a
                    // non-null file that exists.
                    decoder.executeWithPriority(Thread.MAX_PRIORITY);
                } else {
                    callback.onResult(false);
                }
            }
        }
    }

    /**
     * When the plain file is missing, this decrypts on the calling thread; null or empty paths
     * give false.
     */
    public static boolean isAvailable(String filePath) {
        boolean available = true;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (!file.exists()) {
                if (AppUtils.isCustomerIdMissing()) {
                    String encryptedFilePath = getFilePath(filePath);
                    DecryptFileTask decoder = new DecryptFileTask(encryptedFilePath, filePath, null);
                    File decrypted = decoder.decrypt();
                    if (decrypted == null || !decrypted.exists()) {
                        available = false;
                    }
                } else {
                    available = false;
                }
            }
        } else {
            available = false;
        }
        return available;
    }

    public static boolean hasLocalCopy(String filePath) {
        File decryptedFile = new File(filePath);
        // True can mean that only the encrypted copy exists and still needs decrypting.
        return decryptedFile.exists() || new File(getFilePath(filePath)).exists();
    }

    public static boolean deleteFile(File file) {
        boolean result = true;
        if (file.exists()) {
            result = file.delete();
        }
        if (AppUtils.isCustomerIdMissing()) {
            // getFilePath keeps only the name, so this resolves to the encrypted folder plus
            // file.getName().
            File encryptedFile = new File(getFilePath(StoragePaths.getEncryptedFilesPath() + file.getName()));
            if (encryptedFile.exists()) {
                // The returned value reflects the last delete attempted.
                result = encryptedFile.delete();
            }
        }
        return result;
    }

    public static boolean deleteFileOfType(PathType type, File file) {
        boolean result = true;
        // For BITMAP the plain file is kept, and only its thumbnail copy is deleted.
        if (type != PathType.BITMAP && file.exists()) {
            result = file.delete();
        }
        if (AppUtils.isCustomerIdMissing()) {
            File encryptedFile = new File(getPathForType(file.getPath(), type));
            if (encryptedFile.exists()) {
                result = encryptedFile.delete();
            }
        }
        return result;
    }
}
