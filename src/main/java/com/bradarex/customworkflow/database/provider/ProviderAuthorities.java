/*
 * Holds shared base URIs: this forms provider authority and a separate notifier authority.
 */
package com.bradarex.customworkflow.database.provider;

import android.net.Uri;

public class ProviderAuthorities {
    public static final Uri AUTHORITY_URI =
            Uri.parse("content://com.pelvaro.workflows.provider");

    public static final Uri NOTIFIER_URI = Uri.parse("content://com.pelvaro.workflows.notifier");
}
