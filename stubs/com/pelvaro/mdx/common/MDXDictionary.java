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
    public Bundle bundle = new Bundle();

    /** The named dictionary, or null when it does not exist (always, without an MDX agent). */
    public static MDXDictionary find(Context context, String name) {
        return null;
    }

    /**
     * Waits for changes to the named dictionary and reports them to the messenger (created 65536,
     * changed 65537, deleted 65538). Without an MDX agent nothing changes, so it returns at once.
     */
    public static void startNotification(Context context, String name, Messenger messenger) {
    }
}
