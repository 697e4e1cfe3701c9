/*
 * Stand-in for the worx (MDX) SDK's MDXPolicies, which the MDX app wrapper supplies and no
 * registry serves. In an unwrapped app no policy ever changes, so a registered messenger is kept
 * but never sent anything.
 */
package com.pelvaro.worx.sdk;

import android.content.Context;
import android.os.Messenger;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the messengers told about MDX policy changes (Bundle keys "policyName", "oldValue",
 * "newValue").
 */
public final class MDXPolicies {
    private static final Map<String, Messenger> MESSENGERS = new HashMap<>();

    private MDXPolicies() {
    }

    public static synchronized void setPolicyChangeMessenger(Context context, String policyName,
            Messenger messenger) {
        MESSENGERS.put(policyName, messenger);
    }
}
