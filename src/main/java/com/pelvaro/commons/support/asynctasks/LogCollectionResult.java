package com.pelvaro.commons.support.asynctasks;

import android.net.Uri;

/**
 * Immutable outcome of one log collection; the file Uri may be null while content is still
 * present.
 */
public class LogCollectionResult {

    private final boolean success;
    private final Uri logFile;
    private final String logContent;

    public LogCollectionResult(boolean success, Uri logFile, String logContent) {
        this.success = success;
        this.logFile = logFile;
        this.logContent = logContent;
    }

    /**
     * @return null if something goes wrong or there is no file but we have some content instead.
     */
    public Uri getLogFile() {
        return logFile;
    }

    /**
     * @return the message content accompanying the logs.
     */
    public String getLogContent() {
        return logContent;
    }

    /**
     * @return True if success, false if failure
     */
    public boolean isSuccess() {
        return success;
    }
}
