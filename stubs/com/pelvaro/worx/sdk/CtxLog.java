/*
 * Stand-in for the worx (MDX) SDK's CtxLog, which the MDX app wrapper supplies and no registry
 * serves. This build is an unwrapped app, so every entry goes to android.util.Log.
 */
package com.pelvaro.worx.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Log sink of the MDX SDK, writing to android.util.Log. Attributes the app sets are logged once.
 */
public final class CtxLog {
    private static final String TAG = "CtxLog";
    private static volatile boolean debugMode;

    private CtxLog() {
    }

    public static void initialize(Context context, boolean isDebugMode) {
        debugMode = isDebugMode;
        Log.i(TAG, "initialized for " + (context != null ? context.getPackageName() : null)
                + ", debug " + isDebugMode);
    }

    public static void setAttribute(String name, String value) {
        Log.i(TAG, name + "=" + value);
    }

    public static void Error(String method, String message) {
        Log.e(TAG, method + ": " + message);
    }

    public static void Error(String method, String message, Throwable throwable) {
        Log.e(TAG, method + ": " + message, throwable);
    }

    public static void Warning(String method, String message) {
        Log.w(TAG, method + ": " + message);
    }

    public static void Info(String method, String message) {
        Log.i(TAG, method + ": " + message);
    }

    public static void Detail(String method, String message) {
        Log.v(TAG, method + ": " + message);
    }

    public static void Detail(String method, String message, Throwable throwable) {
        Log.v(TAG, method + ": " + message, throwable);
    }

    public static void Debug1(String method, String message) {
        Log.d(TAG, method + ": " + message);
    }

    public static void Debug1(String method, String message, Throwable throwable) {
        Log.d(TAG, method + ": " + message, throwable);
    }

    /**
     * Secure entries carry sensitive data; they are written only in debug mode.
     */
    public static void Secure(String method, int level, String message) {
        if (debugMode) {
            Log.d(TAG, method + " [secure " + level + "]: " + message);
        }
    }
}
