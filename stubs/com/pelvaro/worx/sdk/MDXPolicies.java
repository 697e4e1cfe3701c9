/*
 * Stand-in for the worx (MDX) SDK's MDXPolicies, which the MDX app wrapper supplies and no
 * registry serves. In an unwrapped app no policy ever changes, so a registered messenger is never
 * sent anything.
 */
package com.pelvaro.worx.sdk;

import android.content.Context;
import android.os.Messenger;

/**
 * Tells a messenger about changes of an MDX policy (Bundle keys "policyName", "oldValue",
 * "newValue").
 */
public final class MDXPolicies {

    private MDXPolicies() {
    }

    /** Registers the messenger for the policy; unwrapped, there is nothing to report to it. */
    public static void setPolicyChangeMessenger(Context context, String policyName, Messenger messenger) {
    }
}
