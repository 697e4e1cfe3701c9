/*
 * Stand-in for the worx (MDX) SDK's MDXApplication, which the MDX app wrapper supplies and no
 * registry serves. This build is an unwrapped app.
 */
package com.pelvaro.worx.sdk;

import android.content.Context;

import com.pelvaro.mdx.sdk.MDXProvider;

/**
 * Tells whether the app runs managed by the MDX wrapper.
 */
public final class MDXApplication {

    private MDXApplication() {
    }

    /** Managed only when the wrapper's classes are present (never in this unwrapped build). */
    public static boolean isManaged(Context context) {
        return MDXProvider.isThisAppWrapped(context);
    }
}
