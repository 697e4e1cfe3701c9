/*
 * Lazily creates a provider of device report text shared through a static field. The first
 * getInstance call builds a DefaultDeviceInfoProvider with the context passed then. Later calls
 * return that same object and ignore their context argument.
 */
package com.pelvaro.commons.support.feedbackproviders;

import android.content.Context;

public abstract class DeviceInfoProvider {

    /**
     * Filled in by getInfo in the default implementation and replaced on each call.
     */
    protected String info;
    private static DeviceInfoProvider instance; // initially an instance of com.pelvaro.commons.support.feedbackproviders.DefaultDeviceInfoProvider
    private static final Object lock = new Object();

    protected DeviceInfoProvider() {
    }

    public static DeviceInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DefaultDeviceInfoProvider(context);
                }
            }
        }
        return instance;
    }

    public abstract String getInfo(final boolean isInEnglishLanguage);
}
