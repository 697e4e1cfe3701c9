/*
 * Wraps CtxLog. Each instance puts its prefix, a class name plus a colon, in front of the message.
 * buildMessage then places any tag arguments ahead of the result, and the call is forwarded to the
 * CtxLog method for that level. initialize passes its arguments to CtxLog.initialize only on the
 * first call in the process; the static flag and the synchronized method keep later or concurrent
 * calls from initializing again.
 */
package com.pelvaro.commons.logger;

import android.content.Context;
import android.text.TextUtils;

import com.pelvaro.worx.sdk.CtxLog;

public class Logger {
    private static boolean initialized = false;

    // ASCII hex digits "0123456789ABCDEF"
    private final byte[] hexDigits = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};

    public static synchronized void initialize(Context context, boolean isDebugMode) {
        if (!initialized) {
            CtxLog.initialize(context, isDebugMode);
            initialized = true;
        }
    }

    public static Logger forClass(Class<?> clazz) {
        return new Logger(clazz.getName());
    }

    private String prefix;

    public Logger(String prefix) {
        // The colon is added even to an empty prefix, so every message built by these methods is
        // non-empty.
        this.prefix = prefix + ":";
    }

    /**
     * Each arg becomes a tag before the message. Args a, b with message m give
     * "Tag:a, Tag:b, Message:m".
     */
    public static String buildMessage(String message, String... args) {
        StringBuilder builder = new StringBuilder();
        // Passing an explicit null array writes no tags; a null element is written as "Tag:null".
        if (args != null && args.length > 0) {
            for (String tag : args) {
                builder.append("Tag:").append(tag).append(", ");
            }
        }
        // Messages from the instance methods always carry the prefix, so "Message:" is always
        // appended for them. Only direct callers with an empty message get a tags-only string.
        if (!TextUtils.isEmpty(message)) {
            builder.append("Message:").append(message);
        }
        return builder.toString();
    }

    public void error(String method, String message, String... args) {
        // Example: a Logger for class a.B calling error("m", "hi", "t") sends "Tag:t,
        // Message:a.B:hi" with method name "m".
        CtxLog.Error(method, buildMessage(prefix + message, args));
    }

    public void error(String method, String message, Throwable throwable, String... args) {
        CtxLog.Error(method, buildMessage(prefix + message, args), throwable);
    }

    public void warning(String method, String message, String... args) {
        CtxLog.Warning(method, buildMessage(prefix + message, args));
    }

    public void info(String method, String message, String... args) {
        CtxLog.Info(method, buildMessage(prefix + message, args));
    }

    public void detail(String method, String message, String... args) {
        CtxLog.Detail(method, buildMessage(prefix + message, args));
    }

    public void detail(String method, String message, Throwable throwable, String... args) {
        CtxLog.Detail(method, buildMessage(prefix + message, args), throwable);
    }

    public void debug(String method, String message, String... args) {
        // debug goes to CtxLog.Debug1.
        CtxLog.Debug1(method, buildMessage(prefix + message, args));
    }

    public void secureLow(String method, String message, String... args) {
        // secureLow and secureHigh differ only in the level number passed to CtxLog.Secure.
        CtxLog.Secure(method, 2, buildMessage(prefix + message, args));
    }

    public void secureHigh(String method, String message, String... args) {
        CtxLog.Secure(method, 4, buildMessage(prefix + message, args));
    }
}
