/*
 * Stand-in for the MDX SDK's shared dictionary (com.pelvaro.mdx.common.MDXDictionary), which the
 * MDX agent provides and no registry serves. In an unwrapped app there is no agent: no dictionary
 * exists and no change is ever notified.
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
    /** Message "what" sent to a notification messenger when a dictionary is created. */
    public static final int CREATED = 65536;
    /** Message "what" sent when a dictionary changes. */
    public static final int CHANGED = 65537;
    /** Message "what" sent when a dictionary is deleted. */
    public static final int DELETED = 65538;

    public final String name;
    public Bundle bundle = new Bundle();

    public MDXDictionary(String name) {
        this.name = name;
    }

    /** The named dictionary, or null when it does not exist (always, without an MDX agent). */
    public static MDXDictionary find(Context context, String name) {
        return null;
    }

    /**
     * Waits for changes to the named dictionary and reports them to the messenger. Without an MDX
     * agent nothing changes, so it returns at once.
     */
    public static void startNotification(Context context, String name, Messenger messenger) {
    }
}
