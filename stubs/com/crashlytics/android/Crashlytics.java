package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics crash-reporting kit (the SDK is not obtainable and its service
 * can't be reached): it keeps the custom keys set on it in memory and sends nothing.
 */
public class Crashlytics extends Kit {
    private static final java.util.Map<String, Integer> INTS = new java.util.HashMap<>();

    public static synchronized void setInt(String key, int value) {
        INTS.put(key, value);
    }
}
