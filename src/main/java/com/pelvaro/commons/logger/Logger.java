package com.pelvaro.commons.logger;

import android.content.Context;
import android.text.TextUtils;

import com.pelvaro.worx.sdk.CtxLog;

/**
 * Wraps CtxLog, prefixing each message with a per-logger name and a colon.
 */
public class Logger {
    private static boolean initialized = false;

    // ASCII hex digits "0123456789ABCDEF"
    private final byte[] hexDigits = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};

    /**
     * Synchronized so concurrent callers initialize CtxLog only once; later flags are ignored.
     */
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
        this.prefix = prefix + ":";
    }

    /**
     * Despite the name, format is not formatted: each arg becomes a tag before the message. Args
     * a, b with message m give "Tag:a, Tag:b, Message:m".
     */
    public static String buildMessage(String format, String... args) {
        StringBuilder builder = new StringBuilder();
        if (args != null && args.length > 0) {
            for (String tag : args) {
                builder.append("Tag:").append(tag).append(", ");
            }
        }
        if (!TextUtils.isEmpty(format)) {
            builder.append("Message:").append(format);
        }
        return builder.toString();
    }

    public void error(String method, String format, String... args) {
        CtxLog.Error(method, buildMessage(prefix + format, args));
    }

    public void error(String method, String format, Throwable throwable, String... args) {
        CtxLog.Error(method, buildMessage(prefix + format, args), throwable);
    }

    public void warning(String method, String format, String... args) {
        CtxLog.Warning(method, buildMessage(prefix + format, args));
    }

    public void info(String method, String format, String... args) {
        CtxLog.Info(method, buildMessage(prefix + format, args));
    }

    public void detail(String method, String format, String... args) {
        CtxLog.Detail(method, buildMessage(prefix + format, args));
    }

    public void detail(String method, String format, Throwable throwable, String... args) {
        CtxLog.Detail(method, buildMessage(prefix + format, args), throwable);
    }

    public void debug(String method, String format, String... args) {
        CtxLog.Debug1(method, buildMessage(prefix + format, args));
    }

    /**
     * Level 2 is passed to CtxLog.Secure, against 4 for secureHigh.
     */
    public void secureLow(String method, String format, String... args) {
        CtxLog.Secure(method, 2, buildMessage(prefix + format, args));
    }

    public void secureHigh(String method, String format, String... args) {
        CtxLog.Secure(method, 4, buildMessage(prefix + format, args));
    }
}
