/*
 * Static helpers that describe the running device and app: a platform tag built from the
 * screen-size class and SDK level, the app's version name, and a readable device name assembled
 * from Build fields. getPlatformTag relies on getDeviceType, the other methods stand alone, and
 * none of them keeps state between calls.
 */
package com.bradarex.customworkflow.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;

public class DeviceInfo {

    public static String getPlatformTag(Context context) {
        // A phone-sized screen on API level 28 yields "android_phone_28"; the middle part can also
        // be "tablet" or "undefined".
        return new String("android_" + getDeviceType(context) + "_" + Build.VERSION.SDK_INT);
    }

    public static String getDeviceType(Context context) {
        // The mask keeps only the size bits, so the value is 0 to 15; SIZE_UNDEFINED (0) reaches
        // the default branch and becomes "undefined".
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String dType;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                dType = "tablet";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                dType = "phone";
                break;
            default:
                // Any size value above XLARGE's 4 is also reported as a tablet.
                if (screenLayout > 4) {
                    dType = "tablet";
                } else {
                    dType = "undefined";
                }
        }
        return dType;
    }

    public static String getAppVersion(Context context, Class<?> activity) {
        String versionName = "";
        try {
            ComponentName comp = new ComponentName(context, activity);
            // The package name comes from the component built from context and activity; any
            // failure here leaves the empty string as the result.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (Exception e) {
            // Falls back to an empty version name.
        }
        return versionName;
    }

    /**
     * Returns the user-friendly device name.
     */
    public static String getDeviceName() {
        // Parts are joined as manufacturer, model, then brand in brackets, so manufacturer
        // "Maker", model "X1" and brand "Line" give "Maker X1 (Line)".
        StringBuilder name = new StringBuilder();

        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            manufacturer = manufacturer.trim();
        }

        String model = Build.MODEL;
        if (model != null) {
            model = model.trim();
        }

        String brand = Build.BRAND;
        if (brand != null) {
            brand = brand.trim();
        }

        // Manufacturer.
        if (!manufacturer.equals("")) {
            name.append(manufacturer);
        }

        // Model.
        if (!model.equals("")) {
            if (name.length() == 0) {
                name.append(model);
            } else {
                name.append(" " + model);
            }
        }

        // Brand.
        if (!brand.equals("")) {
            if (name.length() == 0) {
                // Reached only when manufacturer and model are both empty, so the brand alone is
                // wrapped in a generic label.
                name.append("Android Device (" + brand + ")");
            } else {
                name.append(" (" + brand + ")");
            }
        }

        // Fallback to the OS release.
        if (name.length() == 0) {
            // The OS release appears only when manufacturer, model and brand are all empty.
            name.append("Android Device (" + Build.VERSION.RELEASE + ")");
        }

        return name.toString();
    }
}
