/*
 * Puts a shared-device user into the MDX user dictionary and builds a fresh DataDirectoryProvider
 * for that user. It then sends the provider's UserChangeHandler the same message twice: once after
 * blanking the user name, and once after switching to another user. After each message the main
 * looper is idled. The enabled state of the AppQuitCP component is then read from the package
 * manager, which is how the test sees whether the app was stopped.
 */
package com.bradarex.customworkflow.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.bradarex.customworkflow.DataDirectoryProvider;
import com.bradarex.customworkflow.AppSingletons;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.database.provider.AppQuitCP;
import com.pelvaro.mdx.common.MDXDictionary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

/**
 * On a shared device a change of user stops the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
    }

    /** Leaves no files folder or key user of this test to the next one. */
    @After
    public void tearDown() throws Exception {
        AppSingletons.reset();
    }

    @Test
    public void userChangeOnASharedDeviceStopsTheAppButSignOffDoesNot() throws Exception {
        Context context = SecureForm.getAppContext();
        Bundle users = new Bundle();
        users.putBoolean("SharedDeviceEnabled", true);
        users.putString("UserName", "ann");
        MDXDictionary.save(context, "MDXUserDictionary", users);
        // The process-wide provider in the static field is saved and the field is nulled, so
        // getInstance builds a new provider from the dictionary just saved; the finally block puts
        // the saved provider back.
        Field instance = DataDirectoryProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object processProvider = instance.get(null);
        instance.set(null, null);
        try {
            DataDirectoryProvider provider = DataDirectoryProvider.getInstance(context);
            // The user hash is expected to be 40 characters long and to end the data directory
            // path, followed by a separator.
            assertEquals(40, provider.getUserHash().length());
            assertTrue(provider.getDataDirectory().endsWith(provider.getUserHash() + File.separator));
            ComponentName quit = new ComponentName(context, AppQuitCP.class);
            DataDirectoryProvider.UserChangeHandler handler =
                    new DataDirectoryProvider.UserChangeHandler(context, provider);

            users.putString("UserName", "");
            MDXDictionary.save(context, "MDXUserDictionary", users);
            handler.sendEmptyMessage(65537);
            // The handler delivers on the main looper, so idling it is what runs the message.
            shadowOf(Looper.getMainLooper()).idle();
            // With a blank user name the quit component is expected to stay at its default state.
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    context.getPackageManager().getComponentEnabledSetting(quit));

            users.putString("UserName", "bob");
            MDXDictionary.save(context, "MDXUserDictionary", users);
            handler.sendEmptyMessage(65537);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    context.getPackageManager().getComponentEnabledSetting(quit));
        } finally {
            instance.set(null, processProvider);
            // Clearing the dictionary keeps the shared-device user out of later tests.
            MDXDictionary.save(context, "MDXUserDictionary", null);
        }
    }
}
