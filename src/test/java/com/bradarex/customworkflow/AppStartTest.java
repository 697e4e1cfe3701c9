/*
 * Runs the manifest Application's start sequence again under Robolectric and checks what it leaves
 * behind: the app context, the active and foreground flags, the current activity name, template
 * rows stuck mid-sync and a sync request for a stored account. setUp resets the process-wide
 * singletons, installs the device key store, routes uncaught exceptions from any thread into a
 * list and deletes stored accounts before each test. Each test then calls onCreate and polls for
 * the effects of background start work. tearDown restores the previous exception handler and
 * resets the singletons again, which also waits for the background pools to drain.
 */
package com.bradarex.customworkflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.TemplateEntity;
import com.bradarex.customworkflow.encryption.DeviceKeyStore;
import com.bradarex.customworkflow.utils.ActivityNameResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Application from the manifest runs its start sequence without a fault, tracks the
 * foreground, and for a stored account settles rows left mid-sync and asks for a full sync.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Synchronized because the exception handler adds from background threads while the test
     * thread reads the list in its final assertion.
     */
    private final List<Throwable> faults = Collections.synchronizedList(new ArrayList<Throwable>());
    private Thread.UncaughtExceptionHandler previousHandler;
    private SecureForm app;

    @Before
    public void setUp() throws Exception {
        // Reset before reading the Application, so the singletons are made again from this test's
        // Application rather than an earlier one.
        AppSingletons.reset();
        app = (SecureForm) RuntimeEnvironment.getApplication();
        DeviceKeyStore.install();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A fault on a background thread would not fail the test by itself, so it is collected
        // here and each test asserts the list is empty at its end.
        Thread.setDefaultUncaughtExceptionHandler((thread, fault) -> faults.add(fault));
        Account all = new Account();
        all.setId(Long.MAX_VALUE);
        AccountProviderDao.getInstance().deleteAccount(all);
    }

    @After
    public void tearDown() throws Exception {
        // The default handler is static for the whole process; left in place, it would keep
        // filling this instance's list during later tests.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        AppSingletons.reset();
    }

    @Test
    public void startsWithoutAccountAndTracksTheForeground() throws Exception {
        // Robolectric has already created the Application once, so this runs its start sequence a
        // second time, now after setUp cleared the accounts and singletons.
        app.onCreate();
        // The pause lets background start tasks run; idling the main looper then runs what they
        // posted to the main thread.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(app, SecureForm.getAppContext());
        assertTrue(SecureForm.isActive());
        assertEquals("Version 1.10.1.5", SecureForm.getVersionString());
        assertNull(AccountController.getInstance().getCurrentAccount());

        // setup() drives the activity through create, start and resume, which is when the app
        // should mark itself foreground and record the activity's simple class name.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(SecureForm.isForeground());
        assertEquals("Activity", ActivityNameResolver.getInstance(app).getCurrentActivityName());
        // With the only screen paused and stopped, nothing is in front, so the foreground flag
        // drops and no activity name remains.
        screen.pause().stop();
        assertFalse(SecureForm.isForeground());
        assertNull(ActivityNameResolver.getInstance(app).getCurrentActivityName());
        assertTrue(faults.toString(), faults.isEmpty());
    }

    @Test
    public void startWithStoredAccountRecoversRowsLeftMidSyncAndRequestsSync() throws Exception {
        Account account = new Account();
        account.setUsername("ann@acme.example");
        account.setDomain("acme");
        account.setApiControlPlane("sf-api.example");
        account.setLoginType(Account.LoginType.WEB_LOGIN);
        AccountProviderDao.getInstance().insertAccount(account);
        TemplateEntity template = new TemplateEntity();
        template.setCreationDate("2026-01-01");
        template.setServerId("tpl-start");
        template.setTitle("Expenses");
        // A row left in DOWNSYNC_IN_PROGRESS looks like a sync that was cut off; the start
        // sequence is expected to move it to DOWNSYNC_ERROR.
        template.setSyncState(BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS);
        TemplatesDao.getInstance().insert(template);

        app.onCreate();
        BaseEntity.SyncState state = null;
        // Polls for up to 250 × 20 ms = 5 s and stops once the row reads DOWNSYNC_ERROR; the row
        // is looked up again on each pass so the current state is read.
        for (int i = 0; i < 250 && state != BaseEntity.SyncState.DOWNSYNC_ERROR; i++) {
            Thread.sleep(20);
            state = TemplatesDao.getInstance().findByServerId("tpl-start").getSyncState();
        }

        assertEquals(BaseEntity.SyncState.DOWNSYNC_ERROR, state);
        android.accounts.Account androidAccount = AccountController.toAndroidAccount(account);
        // The last argument true makes getStatus create an empty status record instead of
        // returning null, so syncRequests can be read as 0 before the request arrives; again up to
        // 5 s.
        for (int i = 0; i < 250 && ShadowContentResolver.getStatus(androidAccount,
                "com.pelvaro.workflows.provider", true).syncRequests == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowContentResolver.getStatus(androidAccount, "com.pelvaro.workflows.provider",
                true).syncRequests > 0);
        assertTrue(faults.toString(), faults.isEmpty());
    }
}
