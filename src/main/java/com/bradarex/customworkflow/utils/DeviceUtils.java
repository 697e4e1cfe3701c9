/*
 * Reports whether the device manufacturer string equals "samsung", ignoring case.
 */
package com.bradarex.customworkflow.utils;

import android.os.Build;

public class DeviceUtils {
    public static boolean isSamsungDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }
}
