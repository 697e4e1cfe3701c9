/*
 * Adapts the ILogger interface onto CtxLog. A static, one-time initialize sets up CtxLog. Each
 * logging method writes under the fixed tag "Sharefile", folds the caller's tag into the message
 * with Logger.buildMessage, and returns 1.
 */
package com.bradarex.customworkflow.logger;

import android.content.Context;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.sharefile.api.interfaces.ILogger;
import com.pelvaro.worx.sdk.CtxLog;

public class CtxLogger implements ILogger {

    private static boolean initialized = false;

    /**
     * Synchronized and guarded by the initialized flag, so CtxLog.initialize runs at most once.
     * Later calls are ignored, even if isTestUser differs.
     */
    public synchronized static void initialize(Context context, boolean isTestUser) {
        if (!initialized) {
            CtxLog.initialize(context, isTestUser);
            initialized = true;
        }
    }

    private String prefix;

    public CtxLogger(String prefix) {
        this.prefix = prefix + ":";
    }

    @Override
    public int error(String tag, String msg) {
        CtxLog.Error("Sharefile", Logger.buildMessage(msg, tag));
        return 1;
    }

    @Override
    public int error(String tag, Throwable tr) {
        // No message is supplied, so only the tag and the throwable reach the log.
        CtxLog.Error("Sharefile", Logger.buildMessage(null, tag), tr);
        return 1;
    }

    @Override
    public int error(String tag, String msg, Throwable tr) {
        CtxLog.Error("Sharefile", Logger.buildMessage(msg, tag), tr);
        return 1;
    }

    @Override
    public int detail(String tag, String msg) {
        CtxLog.Detail("Sharefile", Logger.buildMessage(msg, tag));
        return 1;
    }

    @Override
    public int detail(String tag, String msg, Throwable tr) {
        CtxLog.Detail("Sharefile", Logger.buildMessage(msg, tag), tr);
        return 1;
    }

    @Override
    public int debug(String tag, String msg) {
        // Debug output goes to CtxLog's Debug1 level.
        CtxLog.Debug1("Sharefile", Logger.buildMessage(msg, tag));
        return 1;
    }

    @Override
    public int debug(String tag, String msg, Throwable tr) {
        CtxLog.Debug1("Sharefile", Logger.buildMessage(msg, tag), tr);
        return 1;
    }


}
