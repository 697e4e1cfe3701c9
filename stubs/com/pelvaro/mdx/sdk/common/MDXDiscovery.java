/*
 * Stand-in for the MDX SDK's agent discovery (com.pelvaro.mdx.sdk.common.MDXDiscovery), which the
 * MDX agent provides and no registry serves. Its callers reach it only in a wrapped app; this build
 * is unwrapped, so no agent is found.
 */
package com.pelvaro.mdx.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * Finds the MDX agent whose content provider and "online" activity a wrapped app talks to.
 */
public final class MDXDiscovery {
    /** Action of the agent's activity that brings the user online. */
    private static final String ACTION_ONLINE = "com.pelvaro.mdx.ONLINE";

    private MDXDiscovery() {
    }

    /** Whether the agent's provider is reachable (there is no agent in an unwrapped app). */
    public static boolean confirmOrMigrateProvider(Context context) {
        return false;
    }

    /** The intent of the agent's "online" activity. */
    public static Intent getOnlineIntent() {
        return new Intent(ACTION_ONLINE);
    }
}
