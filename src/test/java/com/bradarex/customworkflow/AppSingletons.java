package com.bradarex.customworkflow;

import com.bradarex.customworkflow.backend.DeviceStatusManager;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.encryption.CryptoManager;
import com.bradarex.customworkflow.utils.ActivityNameResolver;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new Application but keeps static fields. These process-wide
 * singletons keep the first test's context, files folder or account, so a test that relies on
 * them forgets them first and they are made again from the current Application.
 */
public final class AppSingletons {
    private AppSingletons() {
    }

    public static void reset() throws ReflectiveOperationException {
        clear(CryptoManager.class, "instance");
        clear(StoragePaths.class, "baseDir");
        clear(ActivityNameResolver.class, "instance");
        AccountController.getInstance().setCurrentAccount(null);
        // screens of earlier tests stay resumed and would still hear the device status
        Field listeners = DeviceStatusManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(DeviceStatusManager.getInstance())).clear();
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
