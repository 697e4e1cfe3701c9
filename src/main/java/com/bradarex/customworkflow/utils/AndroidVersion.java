/*
 * Compares the running API level against Marshmallow.
 */
package com.bradarex.customworkflow.utils;

import android.os.Build;

public class AndroidVersion {
    public static boolean isNougatOrLater() {
        // Any level above Marshmallow counts, which is Nougat onward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
