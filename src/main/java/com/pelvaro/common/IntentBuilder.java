/*
 * Builds explicit view and share intents aimed at an account-select activity in another installed
 * app, using package-manager lookups to find which known package is present. The two intent
 * builders call resolveComponent, copy the source intent's data URI and carry the title under the
 * shared file-name key. Both return null when no package resolves, so callers must check before
 * starting the intent. resolveComponentWithFlag checks only the third package when its flag is set
 * and otherwise defers to resolveComponent.
 */
package com.pelvaro.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IntentBuilder {
    /**
     * All three targets name the same activity class and differ only in owning package, so the
     * package lookup alone decides which app receives the intent.
     */
    public static final ComponentName sharefileComponent = new ComponentName(
            "com.bradarex.mobile", "com.bradarex.mobile.tablet.activities.SFMdxModeAccountSelectActivity");
    public static final ComponentName tabletComponent = new ComponentName(
            "com.bradarex.mobile.tablet", "com.bradarex.mobile.tablet.activities.SFMdxModeAccountSelectActivity");
    public static final ComponentName xenMobileComponent = new ComponentName(
            "com.bradarex.xenmobile",
            "com.bradarex.mobile.tablet.activities.SFMdxModeAccountSelectActivity");

    /**
     * Probes com.bradarex.mobile first, then com.bradarex.mobile.tablet. NameNotFoundException
     * is the "not installed" signal. Returns null when neither package is present.
     */
    public static ComponentName resolveComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // The returned ActivityInfo is discarded; the call matters only for whether it throws.
            pm.getActivityInfo(sharefileComponent, PackageManager.GET_META_DATA);
            return sharefileComponent;
        } catch (PackageManager.NameNotFoundException nnfe) {

        }
        try {
            pm.getActivityInfo(tabletComponent, PackageManager.GET_META_DATA);
            return tabletComponent;
        } catch (PackageManager.NameNotFoundException nnfe) {
                /* Just pass */
        }
        return null;
    }

    public static ComponentName resolveComponentWithFlag(Context context, Boolean useXenMobileComponent) {
        // The Boolean is unboxed here, so a null flag throws NullPointerException. When the flag
        // is true, a missing package gives null with no fallback to the other two packages.
        if (useXenMobileComponent) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getActivityInfo(xenMobileComponent, PackageManager.GET_META_DATA);
                return xenMobileComponent;
            } catch (PackageManager.NameNotFoundException ignored) {
                return null;
            }
        }
        return resolveComponent(context);
    }

    public static String getFileNameKey() {
        // Both builders put the title under this key, so the receiving side reads one key for view
        // and share intents alike.
        return "com.bradarex.mobile.shared.fileName";
    }

    public static Intent buildViewIntent(Context context, Intent sourceIntent, String title) {
        Intent target = null;
        ComponentName component = resolveComponent(context);
        if (component != null) {
            target = new Intent(Intent.ACTION_VIEW);
            target.setComponent(component);
            // The file travels as the intent data, and setFlags replaces any existing flags, so
            // the read-URI grant is the only flag set; it lets the target open the content URI
            // without its own permission.
            target.setData(sourceIntent.getData());
            target.putExtra(getFileNameKey(), title);
            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return target;
    }

    /**
     * An intent that hands the source intent's file to the account-select activity for upload, or
     * null when no component resolves. The target only gets read access to the file.
     */
    public static Intent buildShareIntent(Context context, Intent sourceIntent, String title) {
        Intent target = null;
        ComponentName component = resolveComponent(context);
        if (component != null) {
            target = new Intent(Intent.ACTION_SEND);
            target.setComponent(component);
            // The package is set in addition to the component, and the file goes in EXTRA_STREAM
            // rather than as data, which is where ACTION_SEND receivers look for the content.
            target.setPackage(component.getPackageName());
            target.setType(sourceIntent.getType());
            target.putExtra(Intent.EXTRA_STREAM, sourceIntent.getData());
            target.putExtra(getFileNameKey(), title);
            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return target;
    }
}
