package com.bradarex.customworkflow.notifications.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradarex.customworkflow.backend.RestTestAccount;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.cwpn.Configuration;
import com.bradarex.cwpn.model.Registration;
import com.pelvaro.workflows.stubserver.LoopbackInterceptor;
import com.pelvaro.workflows.stubserver.PushStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Registering the device token for push with the push-registration stand-in, replacing it with a
 * new token, and unregistering it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationServiceTest {
    private PushStubServer server;

    @Before
    public void setUp() throws Exception {
        server = new PushStubServer().start(0);
        LoopbackInterceptor.install(Configuration.getDefaultApiClient().getHttpClient(), server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
        RestTestAccount.signOut();
    }

    private static String storedDeviceToken(Account account) {
        for (Account row : AccountProviderDao.getInstance().getAllAccounts()) {
            if (row.getId() == account.getId()) {
                return row.getDeviceToken();
            }
        }
        return null;
    }

    @Test
    public void deviceIsRegisteredReregisteredWithANewTokenAndUnregistered() throws Exception {
        Account account = RestTestAccount.signIn();

        assertTrue(PushRegistrationService.getInstance().updateRegistration(account, "fcm-1"));
        Registration registration = server.getRegistration("fcm-1");
        assertEquals(Registration.PlatformEnum.ANDROID, registration.getPlatform());
        assertEquals(account.getSharefileUserId(), registration.getRegisteredUsers().get(0).getUserId());
        assertEquals("fcm-1", storedDeviceToken(account));

        assertTrue(PushRegistrationService.getInstance().updateRegistration(account, "fcm-2"));
        assertNull(server.getRegistration("fcm-1"));
        assertEquals("fcm-2", storedDeviceToken(account));

        assertTrue(PushRegistrationService.getInstance().unregister(account));
        assertNull(server.getRegistration("fcm-2"));
        assertFalse(PushRegistrationService.getInstance().unregister(account));
    }

    @Test
    public void lockedAccountIsNotRegistered() throws Exception {
        Account account = RestTestAccount.signIn();
        account.setAccountLocked(true);

        assertFalse(PushRegistrationService.getInstance().updateRegistration(account, "fcm-3"));
        assertNull(server.getRegistration("fcm-3"));
    }
}
