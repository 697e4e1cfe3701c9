package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK entry point (the SDK is not obtainable and its service can't be
 * reached): with() records the kits it is given and starts nothing.
 */
public final class Fabric {
    private static Kit[] kits = new Kit[0];

    private Fabric() {
    }

    public static synchronized void with(Context context, Kit... started) {
        kits = started.clone();
    }
}
