/*
 * Collects diagnostics off the main thread. doInBackground dumps the system log into a file under
 * the app's external files directory and pairs it with a localized message prefix plus device
 * information. onPostExecute then hands the LogCollectionResult to the listener on the main
 * thread. The result is null when an IOException escapes the collection.
 */
package com.pelvaro.commons.support.asynctasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.pelvaro.commons.ResourceIds;
import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.support.feedbackproviders.DeviceInfoProvider;
import com.pelvaro.commons.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>Task to collect logs</p>
 */
public class LogCollectionTask extends AsyncTask<Void, Void, LogCollectionResult> {
    private static final Logger LOGGER = Logger.forClass(LogCollectionTask.class);
    private ResultListener listener;
    private Context context;

    public interface ResultListener {
        void onResult(LogCollectionResult result);
    }

    public LogCollectionTask(Context context, ResultListener listener) {
        // The application context is kept so the background task holds no reference to a
        // shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected LogCollectionResult doInBackground(Void... voids) {
        LogCollectionResult logCollectionResult = null;
        long start = System.currentTimeMillis();

        try {
            String stringBuilder = context.getString(ResourceIds.StringIds.messageContentPrefixForApplicationLogs);
            Uri logFileUri = null;
            boolean success;
            // On API 16 and above, logcat -d prints the current log buffer and exits, and -v time
            // prefixes each line with a timestamp; the output is streamed into .logs/logfile.txt,
            // overwriting any earlier file.
            if(Build.VERSION.SDK_INT >= 16){
                String[] cmd = new String[] { "logcat", "-d", "-v", "time" };
                File extDir = context.getExternalFilesDir(null);
                String logFilePath = extDir != null ? extDir.getAbsolutePath() + "/.logs" : null;
                File dir = logFilePath != null ? new File(logFilePath) : null;
                // With no external files directory, or a .logs folder that cannot be created, the
                // result keeps the prefix text but has no file Uri and success is false.
                if (dir != null && (dir.exists() || dir.mkdirs())) {
                    File logFile = new File(dir, "logfile.txt");
                    Process process = Runtime.getRuntime().exec(cmd);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(logFile);
                        StreamUtils.copy(process.getInputStream(), fos);
                        logFileUri = Uri.fromFile(logFile);
                        stringBuilder = stringBuilder + DeviceInfoProvider.getInstance(context).getInfo(false);
                        success = true;
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                } else {
                    LOGGER.error("WorxCommons", "Unable to create log file directory directory");
                    logFileUri = null;
                    success = false;
                }

            } else {
                // Below API 16 no file is written, so the result holds only the prefix and device
                // info, a null Uri and success true.
                stringBuilder = stringBuilder + DeviceInfoProvider.getInstance(context).getInfo(false);
                LOGGER.detail("WorxCommons", "The capability to filter logs is available only after Android 16");
                success = true;
            }
            logCollectionResult = new LogCollectionResult(success, logFileUri, stringBuilder);
        } catch (IOException e) {
            // logCollectionResult stays null here, so the listener receives null rather than a
            // result with success false.
            LOGGER.error("WorxCommons", "Log Collection failed", e);
        }
        LOGGER.detail("WorxCommons", "doInBackground time taken = " + (System.currentTimeMillis() - start));
        return logCollectionResult;
    }

    @Override
    protected void onPostExecute(LogCollectionResult result) {
        deliverResult(result);
    }

    protected void deliverResult(LogCollectionResult result) {
        // With a null listener the result is simply dropped.
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
