package com.pelvaro.sharefile.api.interfaces;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  where the SDK writes its log.
 */
public interface ILogger {
    int error(String tag, String msg);

    int error(String tag, Throwable tr);

    int error(String tag, String msg, Throwable tr);

    int detail(String tag, String msg);

    int detail(String tag, String msg, Throwable tr);

    int debug(String tag, String msg);

    int debug(String tag, String msg, Throwable tr);
}
