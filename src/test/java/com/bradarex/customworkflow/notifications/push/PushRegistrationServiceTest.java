/*
 * Starts a push server for each test, routes the push client's HTTP traffic to the port it
 * reports, and checks that updateRegistration refuses a locked account. The refusal must show both
 * as a false result and as nothing stored under the token. tearDown stops the server and signs the
 * test account out.
 */
package com.bradarex.customworkflow.notifications.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.bradarex.customworkflow.backend.RestTestAccount;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.cwpn.Configuration;
import com.pelvaro.workflows.stubserver.LoopbackInterceptor;
import com.pelvaro.workflows.stubserver.PushStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A locked account's device is not registered for push.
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

    @Test
    public void lockedAccountIsNotRegistered() throws Exception {
        Account account = RestTestAccount.signIn();
        account.setAccountLocked(true);

        // The lock is set only on the signed-in object passed here; both the false result and the
        // empty server lookup are required.
        assertFalse(PushRegistrationService.getInstance().updateRegistration(account, "fcm-3"));
        assertNull(server.getRegistration("fcm-3"));
    }
}
