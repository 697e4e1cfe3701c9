/*
 * Runs DeviceStatusManager's status check against the local file store, which keeps lock and wipe
 * flags per device and user, and records what an AccountCallback hears. Each test resets the app
 * singletons, signs an account in and registers this test's recorder as the only listener.
 * checkStatus starts one check and waits for the first event to arrive. The events list is the
 * only state shared by the recorder and the tests, and each entry is a string such as "lock:false"
 * or "wipe:wipe-1".
 */
package com.bradarex.customworkflow.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bradarex.customworkflow.callbacks.AccountCallback;
import com.bradarex.customworkflow.AppSingletons;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.fragments.asynctasks.SignInTest;
import com.pelvaro.sharefile.api.LocalStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The device status check: a device locked or wiped on the server reaches the account
 * listeners, and a wipe is reported back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    /**
     * The recorder appends one string per callback: the callback's name followed by the
     * data-loaded flag, or by the wipe token for a wipe.
     */
    private final List<String> events = new ArrayList<>();
    private final AccountCallback recorder = new AccountCallback() {
        @Override
        public void onLock(Boolean isDataLoaded) {
            events.add("lock:" + isDataLoaded);
        }

        @Override
        public void onUnlock(Boolean isDataLoaded) {
            events.add("unlock:" + isDataLoaded);
        }

        @Override
        public void onWipe(Boolean isDataLoaded, String wipeToken) {
            events.add("wipe:" + wipeToken);
        }
    };
    private Context context;
    private Account account;
    private ShareFileBackend backend;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        // Resetting the singletons keeps state cached by earlier tests out of this one.
        AppSingletons.reset();
        LocalStore.setRoot(store.getRoot());
        context = RuntimeEnvironment.getApplication();
        account = SignInTest.signIn("ada@acme.example");
        backend = new ShareFileBackend(account.getApiControlPlane());
        // The device id registered at sign-in is the key under which the store's lock and wipe
        // flags are set.
        deviceId = WorkflowPreferences.getRegisteredDeviceId(context);
        // Screens of earlier tests may still be registered: only this test's listener hears the status.
        Field listeners = DeviceStatusManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(DeviceStatusManager.getInstance())).clear();
        DeviceStatusManager.getInstance().addListener(recorder);
    }

    @After
    public void tearDown() {
        // Clearing the store root undoes setUp's setRoot, so later tests do not use this test's
        // folder.
        LocalStore.setRoot(null);
        AccountController.getInstance().setCurrentAccount(null);
        // The database outlives a test: the signed-in account is not left for the next one.
        ((AccountProviderDao) AccountProviderDao.getInstance()).deleteWhere(null, null);
        DeviceStatusManager.getInstance().removeListener(recorder);
    }

    private String checkStatus() throws InterruptedException {
        DeviceStatusManager.getInstance().checkDeviceStatus(backend, context, account);
        // Waits up to 250 passes of 20 ms (about 5 seconds), idling the main looper each time
        // because the callbacks are delivered there; the first event is removed and returned, so a
        // second call in the same test reads a new event, and null means nothing arrived.
        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return events.isEmpty() ? null : events.remove(0);
    }

    @Test
    public void wipedDeviceReachesTheListenersAndTheWipeIsReported() throws Exception {
        LocalStore.setDeviceWipe(deviceId, account.getSharefileUserId(), "wipe-1");

        assertEquals("wipe:wipe-1", checkStatus());
        // The wipe report is sent with the same token that the wipe carried, and the store then
        // records the wipe as reported for this device and user.
        assertTrue(backend.sendWipeReport(deviceId, "wipe-1", account.getSharefileUserId()));
        assertTrue(LocalStore.isWipeReported(deviceId, account.getSharefileUserId()));
    }

    @Test
    public void lockedDeviceIsReportedLockedAndOtherwiseUnlocked() throws Exception {
        // With no flag set, the check reports unlock with a data-loaded flag of false; after the
        // lock flag is set, the same check reports lock.
        assertEquals("unlock:false", checkStatus());

        LocalStore.setDeviceLocked(deviceId, account.getSharefileUserId(), true);
        assertEquals("lock:false", checkStatus());
    }

    @Test
    public void unreachableServerFallsBackToTheStoredLockState() throws Exception {
        // The root is set to a plain file instead of a folder, so the store cannot be read; the
        // check then falls back to the stored lock state and reports unlock with a flag of true.
        File unreachable = store.newFile("not-a-folder");
        LocalStore.setRoot(unreachable);

        assertEquals("unlock:true", checkStatus());
    }
}
