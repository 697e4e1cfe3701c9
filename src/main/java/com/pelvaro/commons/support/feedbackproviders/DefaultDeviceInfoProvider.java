/*
 * Builds a multi-line device report for feedback. getInfo joins localized labels with
 * android.os.Build fields, memory figures from getMemoryInfo, two multi-touch feature flags and
 * the app version, and stores the text in the inherited info field before returning it. Every
 * label goes through getLocalizedString, so one boolean chooses between each regular string
 * resource and its English counterpart for the whole report.
 */
package com.pelvaro.commons.support.feedbackproviders;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelvaro.commons.AppInfo;
import com.pelvaro.commons.ResourceIds;

/**
 * Default implementation that DeviceInfoProvider.getInstance creates; it relies on the context
 * given to its constructor for every resource and system service it reads.
 */
public class DefaultDeviceInfoProvider extends DeviceInfoProvider {
    /**
     * Used by getInfo for string resources and the package manager, and passed on to getMemoryInfo
     * for the activity manager.
     */
    private Context context;

    public DefaultDeviceInfoProvider(final Context context) {
        super();

        this.context = context;
    }

    @Override
    public String getInfo(final boolean isInEnglishLanguage) {
        // Each call rebuilds info from scratch and overwrites the earlier text. Only the first
        // label is preceded by a newline; later labels are appended directly, so any break between
        // entries must come from the label strings themselves. With isInEnglishLanguage true, for
        // example, the board label is read from wc_deviceInfoBuildBoard_en instead of
        // deviceInfoBuildBoard.
        info = getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.aboutMyDevicePrefix, ResourceIds.StringIds.wc_aboutMyDevicePrefix_en)

                + "\n" + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildBoard, ResourceIds.StringIds.wc_deviceInfoBuildBoard_en)
                + android.os.Build.BOARD

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildBrand, ResourceIds.StringIds.wc_deviceInfoBuildBrand_en)
                + android.os.Build.BRAND

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildCPUABI, ResourceIds.StringIds.wc_deviceInfoBuildCPUABI_en)
                + android.os.Build.CPU_ABI

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildCPUABI2, ResourceIds.StringIds.wc_deviceInfoBuildCPUABI2_en)
                + android.os.Build.CPU_ABI2

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildDevice, ResourceIds.StringIds.wc_deviceInfoBuildDevice_en)
                + android.os.Build.DEVICE

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildDisplay, ResourceIds.StringIds.wc_deviceInfoBuildDisplay_en)
                + android.os.Build.DISPLAY

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildFingerPrint, ResourceIds.StringIds.wc_deviceInfoBuildFingerPrint_en)
                + android.os.Build.FINGERPRINT

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildHardware, ResourceIds.StringIds.wc_deviceInfoBuildHardware_en)
                + android.os.Build.HARDWARE

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildID, ResourceIds.StringIds.wc_deviceInfoBuildID_en)
                + android.os.Build.ID

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildManufacturer, ResourceIds.StringIds.wc_deviceInfoBuildManufacturer_en)
                + android.os.Build.MANUFACTURER

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildModel, ResourceIds.StringIds.wc_deviceInfoBuildModel_en)
                + android.os.Build.MODEL

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildProduct, ResourceIds.StringIds.wc_deviceInfoBuildProduct_en)
                + android.os.Build.PRODUCT

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoBuildType, ResourceIds.StringIds.wc_deviceInfoBuildType_en)
                + android.os.Build.TYPE

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.androidVersionPrefix, ResourceIds.StringIds.wc_androidVersionPrefix_en)
                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoVersionIncremental, ResourceIds.StringIds.wc_deviceInfoVersionIncremental_en)
                + Build.VERSION.INCREMENTAL

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoVersionRelease, ResourceIds.StringIds.wc_deviceInfoVersionRelease_en)
                + Build.VERSION.RELEASE

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoVersionSDK, ResourceIds.StringIds.wc_deviceInfoVersionSDK_en)
                + Build.VERSION.SDK_INT

                + getMemoryInfo(context, isInEnglishLanguage);

        // Feature flags come from the package manager and are rendered as the localized true or
        // false strings rather than as Java booleans.
        PackageManager pm = context.getPackageManager();
        boolean multiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);

        // The feature section opens with its own prefix label, followed by the multi-touch label
        // and its value.
        info = info + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.otherFeaturePrefix, ResourceIds.StringIds.wc_otherFeaturePrefix_en)
                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoMultiTouch, ResourceIds.StringIds.wc_deviceInfoMultiTouch_en)
                + (multiTouch ? getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.infoValueTrue, ResourceIds.StringIds.infoValueTrue_en) : getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.infoValueFalse, ResourceIds.StringIds.infoValueFalse_en));

        boolean multiTouchDistinct = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
        // Distinct multi-touch is reported next, and the app version from AppInfo closes the
        // report.
        info = info + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoMultiTouchDistinct, ResourceIds.StringIds.wc_deviceInfoMultiTouchDistinct_en)
                + (multiTouchDistinct ? getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.infoValueTrue, ResourceIds.StringIds.infoValueTrue_en) : getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.infoValueFalse, ResourceIds.StringIds.infoValueFalse_en))

                + getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.versionPrefix, ResourceIds.StringIds.wc_versionPrefix_en)
                + AppInfo.getVersion();

        return info;
    }

    /**
     * Returns memory health information from the activity manager.
     *
     * @param context context used to reach the activity manager and the string resources
     * @param isInEnglishLanguage whether the English labels are used
     * @return the memory information text
     */
    private static String getMemoryInfo(Context context, boolean isInEnglishLanguage) {
        // These defaults stay when the platform calls are skipped, so below Honeycomb the report
        // shows the large-memory flag as false and omits the large memory class.
        int memoryClass = 0;
        boolean largeMemory = false;
        int largeMemoryClass = 0;

        // getMemoryClass gives the per-app heap limit in megabytes, for example 128, which is
        // appended as a bare number.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        memoryClass = activityManager.getMemoryClass();
        // On API 11 and above the flag is set from the API level alone. getLargeMemoryClass
        // supplies the heap limit for an app that asks for a large heap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            largeMemory = true;
            largeMemoryClass = activityManager.getLargeMemoryClass();
        }
        StringBuilder memoryInfoBuilder = new StringBuilder(getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceMemoryInformationPrefix, ResourceIds.StringIds.wc_deviceMemoryInformationPrefix_en))
                .append(getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoMemoryClass, ResourceIds.StringIds.wc_deviceInfoMemoryClass_en))
                .append(memoryClass)

                .append(getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoLargeMemoryRequested, ResourceIds.StringIds.wc_deviceInfoLargeMemoryRequested_en))
                .append(largeMemory ? getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.infoValueTrue, ResourceIds.StringIds.infoValueTrue_en) : getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.infoValueFalse, ResourceIds.StringIds.infoValueFalse_en));

        // The large memory class line appears only when the flag was set, so devices below
        // Honeycomb get one line fewer.
        if (largeMemory) {
            memoryInfoBuilder
                    .append(getLocalizedString(context, isInEnglishLanguage, ResourceIds.StringIds.deviceInfoLargeMemoryClass, ResourceIds.StringIds.deviceInfoLargeMemoryClass_en))
                    .append(largeMemoryClass);
        }

        return memoryInfoBuilder.toString();
    }

    /**
     * Returns the English resource when isInEnglishLanguage is true, and otherwise the regular
     * resource that follows the device locale. It is public and static, so it needs no provider
     * instance.
     */
    public static String getLocalizedString(Context context, boolean isInEnglishLanguage, int intResourceId, int enResourceId) {
        return context.getString(isInEnglishLanguage ? enResourceId : intResourceId);
    }
}
