/*
 * Extracts one zip entry on a background thread into a given directory while a cancellable
 * progress dialog shows, then reports the outcome to a ZipActionListener on the UI thread. The
 * output file is named from the Base64 form of the configured key plus the entry's extension, and
 * that full path is what the listener receives. On failure the error message is kept for the
 * callback, and an encrypted header has its password cleared.
 */
package com.pelvaro.media.zip;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pelvaro.common.ProgressDialogs;
import com.pelvaro.media.R;
import com.pelvaro.media.server.ServerConfig;

import java.io.File;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * This Async Task will extract files from the zip folder.
 */
public class ExtractTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = ExtractTask.class.getName();
    ZipListeners.ZipActionListener callback;
    private AppCompatActivity activity;
    private String directory;
    private String outputPath;
    private String errorMessage;
    ZipFile zipFile;
    private FileHeader entry;


    public ExtractTask(AppCompatActivity activity, ZipFile zipFile, String directory, ZipListeners.ZipActionListener callback, FileHeader entry) {
        super();
        this.activity = activity;
        this.directory = directory;
        this.callback = callback;
        this.zipFile = zipFile;
        this.entry = entry;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ProgressDialogs.showProgress(activity, activity.getString(R.string.wv_please_wait)).setCancelListener(new ProgressDialogs.OnCancelListener() {
            @Override
            public void onCancelled() {
                // Cancelling with interrupt stops doInBackground where possible. AsyncTask then
                // calls onCancelled instead of onPostExecute, so the listener gets no callback.
                ExtractTask.this.cancel(true);
            }
        });
    }

    /**
     * Get file extension from the name
     */

    public static String getExtension(String fileName) {
        // Returns the lowercased text after the last dot, or null when the name is empty, has its
        // only dot first, or ends with a dot. For example "Report.PDF" gives "pdf", while
        // ".profile" and "archive." both give null.
        String extension = null;
        if (!TextUtils.isEmpty(fileName)) {
            int ix = fileName.lastIndexOf('.');
            if (ix > 0 && ix < fileName.length() - 1) {
                extension = fileName.substring(ix + 1).toLowerCase(Locale.getDefault());
            }
        }
        return extension;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String entryName = entry.getFileName();
            // Either separator style is stripped. For "docs/sub/a.txt" the larger separator index
            // is 8, so the name becomes "a.txt". With no separator both indexes are -1 and the
            // whole name is kept.
            if (entryName != null) {
                // Only the last path part of the entry name is used for the extension.
                entryName = entryName.substring(Math.max(entryName.lastIndexOf('/'), entryName.lastIndexOf('\\')) + 1);
            }
            String extension = getExtension(entryName);
            // Base64 flags 10 combine NO_WRAP and URL_SAFE, so the name has no line breaks and
            // uses '-' and '_' instead of '+' and '/'.
            String appPassword = Base64.encodeToString(ServerConfig.getInstance().getKey(), 10);
            if (!TextUtils.isEmpty(extension)) {
                appPassword += "." + extension;
            }

            // outputPath is set before extraction starts, so a failed extract still reports the
            // path where a partial file may lie, and the fragment's error handler deletes it.
            outputPath = directory + File.separator + appPassword;

            // zip4j takes the fourth argument as the new file name, so the entry is written into
            // directory under appPassword rather than under its own name.
            zipFile.extractFile(entry, directory, null, appPassword);

        } catch (ZipException e) {
            errorMessage = e.getLocalizedMessage();
            Log.e(TAG, errorMessage);
            // After any extraction error, an encrypted header drops the password it held, so the
            // next attempt starts without one.
            if (entry.isEncrypted()) {
                entry.setPassword((char[]) null);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The dialog is dismissed before the finishing check, so it is not left showing when the
        // activity is closing.
        ProgressDialogs.dismissProgress(activity);
        // Callbacks are skipped once the activity is finishing, because the listeners open dialogs
        // and activities on it.
        if (activity != null && !activity.isFinishing()) {
            if (result) {
                // A true result still counts as failure when no output path was recorded.
                if(TextUtils.isEmpty(outputPath)) {
                    callback.onItemFailure(errorMessage, outputPath);
                } else {
                    callback.onItemSuccess(outputPath, entry.getFileName());
                }
            } else {
                callback.onItemFailure(errorMessage, outputPath);
            }
        }
    }
}
