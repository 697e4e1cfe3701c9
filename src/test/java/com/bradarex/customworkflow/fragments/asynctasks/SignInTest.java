/*
 * Signs a user in by running LoginTask directly on a completion URL that carries a code from
 * LocalStore, then checks what the sign-in stored and how AuthManager renews tokens. setUp clears
 * AppSingletons and roots LocalStore in a fresh temporary folder. tearDown unroots it, clears the
 * current account and deletes every stored account, so each test starts with no user. The renewal
 * tests sign in first, then revoke or expire a token in LocalStore or ask AuthManager to renew,
 * and read the result back from the stored account.
 */
package com.bradarex.customworkflow.fragments.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.bradarex.customworkflow.activity.login.DomainConfig;
import com.bradarex.customworkflow.activity.login.LoginActivity;
import com.bradarex.customworkflow.backend.ShareFileBackend;
import com.bradarex.customworkflow.AppSingletons;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.Sharefile.AuthManager;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.model.Account;
import com.pelvaro.sharefile.api.LocalStore;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signing in with the code of the web sign-in page, and renewing the session token.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Serves as the DomainConfig host, as the host and appcp value of the completion URL, and as
     * the key passed to AuthManager.getInstance, so changing it changes all three together.
     */
    static final String HOST = "sharefile.example";

    /**
     * Gives each test its own folder for LocalStore, so users and tokens from one test are not
     * seen by the next.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    @After
    public void tearDown() {
        LocalStore.setRoot(null);
        AccountController.getInstance().setCurrentAccount(null);
        // The database outlives a test: the signed-in account is not left for the next one.
        ((AccountProviderDao) AccountProviderDao.getInstance()).deleteWhere(null, null);
    }

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        LocalStore.setRoot(store.getRoot());
    }

    /** Signs a new user of the store in through LoginTask, as the sign-in screen does. */
    public static Account signIn(String email) throws Exception {
        String code = LocalStore.issueCode(LocalStore.addUser(email, "Ada", "Lovelace"));
        // Calls doInBackground on the test thread, so the whole sign-in has finished and its
        // account is returned before any assertion runs; the last constructor argument is null.
        return new LoginTask(RuntimeEnvironment.getApplication(), finishUrl(code), new DomainConfig(HOST), null)
                .doInBackground();
    }

    static String finishUrl(String code) {
        // For a code c1 the host is acme followed by HOST and the query holds code=c1,
        // subdomain=acme and appcp set to HOST; that subdomain acme is the domain the first test
        // expects on the stored account.
        return "https://acme." + HOST + "/oauth/complete?code=" + code + "&subdomain=acme&apicp=sf-api.example&appcp=" + HOST;
    }

    private static Account storedAccount() {
        // Reads the account back from the database rather than using the object LoginTask
        // returned, so the token checks see what was saved; returns null when no row has the
        // username.
        for (Account account : AccountProviderDao.getInstance().getAllAccounts()) {
            if ("ada@acme.example".equals(account.getUsername())) {
                return account;
            }
        }
        return null;
    }

    @Test
    public void webSignInStoresTheAccountRegistersTheDeviceAndMakesItCurrent() throws Exception {
        Account account = signIn("ada@acme.example");

        assertNotNull(account);
        assertEquals("ada@acme.example", AccountController.getInstance().getCurrentAccount().getUsername());
        assertEquals("acme", storedAccount().getDomain());
        assertFalse(TextUtils.isEmpty(storedAccount().getSharefileUserId()));
        assertTrue(WorkflowPreferences.isDeviceRegistered(RuntimeEnvironment.getApplication()));
        assertFalse(TextUtils.isEmpty(WorkflowPreferences.getRegisteredDeviceId(RuntimeEnvironment.getApplication())));
        assertFalse(account.isAccountLocked());
    }

    @Test
    public void renewedTokenIsSavedOnTheAccount() throws Exception {
        String oldToken = signIn("ada@acme.example").getAccessToken();

        assertTrue(AuthManager.getInstance(HOST).refreshToken());
        // oldToken was captured before the renewal, so the saved row must now hold a different
        // value.
        assertNotEquals(oldToken, storedAccount().getAccessToken());
    }

    @Test
    public void refusedRenewalSendsTheUserBackToSignIn() throws Exception {
        // With its refresh token revoked, the account can no longer be renewed, so refreshToken
        // must report false.
        LocalStore.revokeRefreshToken(signIn("ada@acme.example").getRefreshToken());

        assertFalse(AuthManager.getInstance(HOST).refreshToken());
        // Robolectric records started activities instead of launching them; the next one recorded
        // must be the sign-in screen.
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void expiredTokenIsRenewedBeforeARequestRuns() throws Exception {
        Account account = signIn("ada@acme.example");
        String expired = account.getAccessToken();
        LocalStore.expireAccessToken(expired);

        // Makes a request with the expired token; a non-null result together with a changed stored
        // token shows the token was renewed for the request.
        assertNotNull(new ShareFileBackend(account.getApiControlPlane()).searchContacts("all", "ada", 200, 0));
        assertNotEquals(expired, storedAccount().getAccessToken());
    }
}
