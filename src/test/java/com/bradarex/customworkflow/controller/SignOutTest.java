package com.bradarex.customworkflow.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.provider.AppQuitCP;
import com.bradarex.customworkflow.encryption.DeviceKeyStore;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.fragments.asynctasks.SaveAccountTask;
import com.bradarex.customworkflow.utils.FileUtils;
import com.pelvaro.mdx.common.MDXDictionary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Deleting the account on sign-out clears the stored data, files and key; on a shared device a
 * change of user stops the app.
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
    public void deletingTheAccountClearsRowsFilesAndKey() throws Exception {
        Context context = SecureForm.getAppContext();
        DeviceKeyStore.install();
        FileUtils.createRootFolders();
        Account account = new Account();
        account.setUsername("ann@acme.example");
        account.setLoginType(Account.LoginType.WEB_LOGIN);
        account.setId(AccountProviderDao.getInstance().insertAccount(account));
        FormsEntity form = new FormsEntity();
        form.setTitle("Trip");
        form.setDescription("Taxi");
        FormsDao.getInstance().insert(form);
        String path = StoragePaths.getBaseDir() + StoragePaths.formsFolder + "trip.json";
        assertTrue(FileUtils.writeToFile(path, "{}"));
        assertTrue(WorkflowPreferences.isEncryptionKeyGenerated(context));

        final Boolean[] saved = new Boolean[1];
        new SaveAccountTask(context, result -> saved[0] = result, account).executeDefault();
        for (int i = 0; i < 250 && saved[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(saved[0]);
        assertNull(AccountController.getInstance().getCurrentAccount());
        assertTrue(FormsDao.getInstance().getAll().isEmpty());
        assertFalse(new File(EncryptionPaths.getFilePath(path)).exists());
        assertFalse(WorkflowPreferences.isEncryptionKeyGenerated(context));
    }

    @Test
    public void userChangeOnASharedDeviceStopsTheAppButSignOffDoesNot() throws Exception {
        Context context = SecureForm.getAppContext();
        Bundle users = new Bundle();
        users.putBoolean("SharedDeviceEnabled", true);
        users.putString("UserName", "ann");
        MDXDictionary.save(context, "MDXUserDictionary", users);
        Field instance = DataDirectoryProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object processProvider = instance.get(null);
        instance.set(null, null);
        try {
            DataDirectoryProvider provider = DataDirectoryProvider.getInstance(context);
            assertEquals(40, provider.getUserHash().length());
            assertTrue(provider.getDataDirectory().endsWith(provider.getUserHash() + File.separator));
            ComponentName quit = new ComponentName(context, AppQuitCP.class);
            DataDirectoryProvider.UserChangeHandler handler =
                    new DataDirectoryProvider.UserChangeHandler(context, provider);

            users.putString("UserName", "");
            MDXDictionary.save(context, "MDXUserDictionary", users);
            handler.sendEmptyMessage(65537);
            shadowOf(Looper.getMainLooper()).idle();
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
            MDXDictionary.save(context, "MDXUserDictionary", null);
        }
    }
}
