package com.bradarex.customworkflow.testing;

import android.content.ContentResolver;
import android.content.SyncRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric shadows ContentResolver.requestSync(Account, String, Bundle) but not the
 * SyncRequest form SyncScheduler uses; this records such a request the same way.
 */
@Implements(ContentResolver.class)
public class ShadowSyncRequestResolver extends ShadowContentResolver {

    @Implementation
    protected static void requestSync(SyncRequest request) {
        // Forwarding to the three-argument form records the request in the same list, so tests see
        // requests made either way.
        ShadowContentResolver.requestSync(request.getAccount(), request.getProvider(), request.getBundle());
    }
}
