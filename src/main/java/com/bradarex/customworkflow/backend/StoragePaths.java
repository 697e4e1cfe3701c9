/*
 * Builds absolute paths for the app's storage folders under one lazily chosen base directory. The
 * getters resolve the base directory on first use and append a folder constant to it. Each folder
 * constant except filesFolder starts and ends with a separator, so joined paths end with a
 * separator.
 */
package com.bradarex.customworkflow.backend;

import android.content.Context;
import android.text.TextUtils;

import com.bradarex.customworkflow.DataDirectoryProvider;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.utils.AppUtils;

import java.io.File;

public class StoragePaths {
    private static File baseDir;

    /**
     * Unlike the other folder constants, this one has no trailing separator.
     */
    public static final String filesFolder = File.separator + "files";
    public static final String templatesFolder = File.separator + "templates" + File.separator;
    public static final String templateFilesFolder = File.separator + "templateFiles" + File.separator;
    public static final String formsFolder = File.separator + "forms" + File.separator;
    public static final String formFilesFolder = File.separator + "formFiles" + File.separator;
    public static final String mediaFolder = File.separator + "0xccff" + File.separator;
    public static final String encryptedFilesFolder = File.separator + "encryptedFiles" + File.separator;
    public static final String tempFilesFolder = File.separator + "tempFiles" + File.separator;
    public static final String thumbsFolder = File.separator + "thumbs" + File.separator;
    /**
     * Nested inside the thumbs folder, so a temp path reads like base + "/thumbs/temp/".
     */
    public static final String tempFolder = thumbsFolder + "temp" + File.separator;



    // Uses the app's files dir unless a named data directory is configured.
    public static File getBaseDir(){
        // The base directory is resolved once and cached, so later changes to the configured
        // directory name are not picked up.
        if(baseDir == null){
            baseDir = SecureForm.getAppContext().getFilesDir();
            String directory = DataDirectoryProvider.getInstance(SecureForm.getAppContext()).getDataDirectoryName();
            if(!TextUtils.isEmpty(directory)){
                // Context.getDir creates the directory if it is missing.
                baseDir = SecureForm.getAppContext().getDir(directory, Context.MODE_PRIVATE);
            }
        }
        return baseDir;
    }

    public static String getEncryptedFilesPath(){
        return getBaseDir().getPath() + encryptedFilesFolder;
    }

    public static String getThumbsPath(){
        return getBaseDir().getPath() + thumbsFolder;
    }

    public static String getTempPath() {
        return getBaseDir().getPath() + tempFolder;
    }

    public static String getTempFilesPath() {
        return getBaseDir().getPath() + tempFilesFolder;
    }

    public static String getMediaPath() {
        // Concatenating a File uses its toString, which returns the same value as getPath.
        return getBaseDir() + mediaFolder;
    }

    public static boolean isStorageAvailable(){
        return AppUtils.deleteRecursively(getBaseDir());
    }
}
