/*
 * Stand-in for the MDX SDK's shared dictionary (com.pelvaro.mdx.common.MDXDictionary), which the
 * MDX agent provides and no registry serves. In an unwrapped app there is no agent: no dictionary
 * exists and no change is ever notified, unless a test plays the agent and saves one with save().
 */
package com.pelvaro.mdx.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

/**
 * A named dictionary shared through the MDX agent (e.g. "MDXUserDictionary" for shared-device
 * mode).
 */
public class MDXDictionary {
    public Bundle bundle = new Bundle();

    private static final java.util.Map<String, Bundle> SAVED = new java.util.HashMap<>();

    /** The named dictionary, or null when it does not exist (always, without an MDX agent). */
    public static synchronized MDXDictionary find(Context context, String name) {
        Bundle saved = SAVED.get(name);
        if (saved == null) {
            return null;
        }
        MDXDictionary dictionary = new MDXDictionary();
        dictionary.bundle = new Bundle(saved);
        return dictionary;
    }

    /** Saves (or with null removes) the named dictionary, as the MDX agent would. */
    public static synchronized void save(Context context, String name, Bundle values) {
        if (values == null) {
            SAVED.remove(name);
        } else {
            SAVED.put(name, new Bundle(values));
        }
    }

    /**
     * Waits for changes to the named dictionary and reports them to the messenger (created 65536,
     * changed 65537, deleted 65538). Without an MDX agent nothing changes, so it returns at once.
     */
    public static void startNotification(Context context, String name, Messenger messenger) {
    }
}
