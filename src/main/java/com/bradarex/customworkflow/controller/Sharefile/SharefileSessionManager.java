/*
 * Holds the app's single SDK session. The constructor sets up SDK logging and passes the client
 * ID, secret and base URL from DomainConfig to the SDK, with this object twice. The token handlers
 * store a new token on the current account, or on failure either sign the account off or open the
 * login screen. The credential handlers look up, store and wipe credentials: hosts accepted by
 * isSfApiHost use the active account, and other servers use a per-server cache backed by
 * CredentialsDao. Every handler holds the same lock as getInstance, and renewAuthToken goes
 * through the token handlers directly.
 */
package com.bradarex.customworkflow.controller.Sharefile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvaro.sharefile.api.exceptions.SFInvalidStateException;
import com.pelvaro.sharefile.api.exceptions.SFOAuthTokenRenewException;
import com.pelvaro.sharefile.api.exceptions.SFSDKException;
import com.pelvaro.sharefile.api.h;
import com.pelvaro.sharefile.api.interfaces.f;
import com.pelvaro.sharefile.api.interfaces.g;
import com.pelvaro.sharefile.api.interfaces.m;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.activity.login.DomainConfig;
import com.bradarex.customworkflow.activity.login.LoginActivity;
import com.bradarex.customworkflow.backend.AuthState;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowModeHolder;
import com.bradarex.customworkflow.database.AccountUtils;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.dao.CredentialsDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.Credentials;
import com.bradarex.customworkflow.logger.CtxLogger;
import com.bradarex.customworkflow.utils.AppUtils;

import java.util.HashMap;

public class SharefileSessionManager implements f, m {
    private static final com.pelvaro.commons.logger.Logger logger =
            com.pelvaro.commons.logger.Logger.forClass(SharefileSessionManager.class);

    // Synchronized singleton
    private static SharefileSessionManager instance = null;
    private static final Object lock = new Object();

    /**
     * Credentials per server key; an entry is handed out once, and the next request for the same
     * server drops it from the cache and from the database.
     */
    private HashMap<String, Credentials> credentialCache = new HashMap<>();

    /**
     * Only the first call's host URL configures the SDK; later calls return the existing instance
     * whatever URL they pass.
     */
    public static SharefileSessionManager getInstance(String sharefileHostUrl) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SharefileSessionManager(sharefileHostUrl);
                }
            }
        }
        return instance;
    }

    private com.pelvaro.sharefile.api.authentication.b authToken;
    private g sdkClient;

    private SharefileSessionManager(String sharefileHostUrl) {
        DomainConfig domainConfig = new DomainConfig(sharefileHostUrl);

        // Initialize logger
        CtxLogger.initialize(SecureForm.getAppContext(), false);
        com.pelvaro.sharefile.api.m.a(new CtxLogger("SFSDK"));

        // Create SDK parameters
        com.pelvaro.sharefile.api.m.a(domainConfig.getClientId(), domainConfig.getClientSecret(),
                domainConfig.getBaseUrl(), this, this);
        com.pelvaro.sharefile.api.m.a(new SharefileListenerStub());
    }

    /*
        f start
     */
    @Override
    public void a(g client, com.pelvaro.sharefile.api.authentication.b authToken) {
        // Shares the singleton's lock, so no two token or credential handlers run at the same
        // time.
        synchronized (lock) {
            logger.debug("Forms", "Store New Token: " + client.e(), "Auth");
            this.authToken = authToken;
            this.sdkClient = client;

            // Persist the new token on the current account
            Account account = AccountController.getInstance().getCurrentAccount();
            // With no current account, the token and client are still held here but nothing is
            // saved.
            if(account != null) {
                account.setAccessToken(this.authToken.b());
                account.setRefreshToken(this.authToken.c());
                account.setTokenType(this.authToken.d());
                // The workflow mode is set back to NORMAL each time a token is saved onto the
                // account.
                WorkflowModeHolder.getInstance().setMode(AuthState.NORMAL);
                AccountController.getInstance().saveAccount(account);
            }
        }
    }

    @Override
    public void a(g client, SFSDKException e) {
        synchronized (lock) {
            logger.detail("Forms", "Token renew failed : " + client.e(), e, "Auth");

            // A valid, signed-in account goes back to the login screen; otherwise it is signed off
            Account account = AccountController.getInstance().getCurrentAccount();
            if(account != null) {
                if (!account.isValid() || account.isSignedOff()) {
                    account.setAccessToken("");
                    account.setRefreshToken("");
                    account.setTokenType("");
                    account.setSignedOff(true);
                    // Cleared tokens and the signed-off flag are written with updateAccount.
                    AccountProviderDao.getInstance().updateAccount(account);
                } else {
                    Context ctx = SecureForm.getAppContext();

                    Intent loginActivityIntent;
                    if(account.isWorkspaceSSO())
                        loginActivityIntent = LoginActivity.createWorkspaceLoginIntent(ctx);
                    else {
                        loginActivityIntent = LoginActivity.createLoginIntent();
                        loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    ctx.startActivity(loginActivityIntent);
                }
            }
        }
    }
    /*
        f end
     */

    /*
        m start
     */
    @Override
    public h a(String serverUri, g client) {
        synchronized (lock) {
            h credentials = null;
            logger.debug("Forms", "Get credentials for : " + serverUri);
            // API hosts use the active account's username and password, and get null if either one
            // is empty.
            if (AppUtils.isSfApiHost(serverUri)) {
                Account account = AccountUtils.getActiveAccount();
                credentials = !TextUtils.isEmpty(account.getUsername()) && !TextUtils.isEmpty(account.getPassword())
                        ? new h(account.getUsername(), account.getPassword()) : null;
            } else {
                // The cache key is built from getHostPort and the scheme of the URI, not from the
                // whole URI.
                String serverPath = AppUtils.buildServerUrl(AppUtils.getHostPort(serverUri), Uri.parse(serverUri).getScheme());
                Credentials tmpCredentials = credentialCache.get(serverPath);

                if (tmpCredentials != null) {
                    // Worked trace: the first request finds the cached entry untried, returns it
                    // and marks it tried; the second request deletes it from the cache and the
                    // database and returns null; a third request then finds nothing unless
                    // credentials have been stored again.
                    if (!tmpCredentials.isTried()) {
                        credentials = new h(tmpCredentials.getUsernameWithDomain(), tmpCredentials.getPassword());
                        tmpCredentials.setTried(true);
                    } else {
                        credentialCache.remove(serverPath);
                        CredentialsDao.getInstance().delete(tmpCredentials);
                        credentials = null;
                    }
                } else {
                    Uri uri = Uri.parse(serverUri);
                    tmpCredentials = CredentialsDao.getInstance().findByEndpoint(uri.getHost(),
                            AppUtils.getPortOrDefault(uri), uri.getScheme());

                    // A database hit is cached without being marked tried, so unless the stored
                    // row was already marked, the next request returns it once more before the
                    // following one deletes it.
                    if (tmpCredentials != null) {
                        credentialCache.put(serverPath, tmpCredentials);
                        credentials = new h(
                                tmpCredentials.getUsernameWithDomain(), tmpCredentials.getPassword());
                    }
                }
            }

            return credentials;
        }
    }

    @Override
    public void a(h credentials, String serverUri, g client) {
        synchronized (lock) {
            logger.debug("Forms", "storeCredentials for : " + serverUri);
            // For API hosts the username and password go onto the active account, which is also
            // marked as signed in again.
            if (AppUtils.isSfApiHost(serverUri)) {
                Account account = AccountUtils.getActiveAccount();
                account.setPassword(credentials.b());
                account.setSignedOff(false);
                account.setUsername(credentials.a());
                AccountProviderDao.getInstance().updateAccount(account);
            } else {
                String serverPath = AppUtils.buildServerUrl(
                        AppUtils.getHostPort(serverUri), Uri.parse(serverUri).getScheme());

                Credentials tmpCredentials = new Credentials();
                tmpCredentials.setUserName(credentials.a());
                tmpCredentials.setPassword(credentials.b());

                Uri uri = Uri.parse(serverUri);
                if (uri != null) {
                    tmpCredentials.setScheme(uri.getScheme());
                    tmpCredentials.setPort(AppUtils.getPortOrDefault(uri));
                    tmpCredentials.setHost(uri.getHost());

                    // Update tmpCredentials in cache and in database
                    credentialCache.put(serverPath, tmpCredentials);
                    CredentialsDao.getInstance().insert(tmpCredentials);
                }
            }
        }
    }

    @Override
    public void b(String serverUri, g client) {
        synchronized (lock) {
            logger.debug("Forms", "wipeCredentials for : " + serverUri);
            // For API hosts the password and every token on the active account are cleared and the
            // account is signed off; the username is kept.
            if (AppUtils.isSfApiHost(serverUri)) {
                Account account = AccountUtils.getActiveAccount();
                account.setPassword("");
                account.setAccessToken("");
                account.setRefreshToken("");
                account.setTokenType("");
                account.setSignedOff(true);
                AccountProviderDao.getInstance().updateAccount(account);
            } else {
                String serverPath = AppUtils.buildServerUrl(
                        AppUtils.getHostPort(serverUri), Uri.parse(serverUri).getScheme());
                // Other servers lose both the cached entry and the stored row for the same host,
                // port and scheme.
                credentialCache.remove(serverPath);

                Uri uri = Uri.parse(serverUri);
                CredentialsDao.getInstance().deleteByEndpoint(uri.getHost(),
                        AppUtils.getPortOrDefault(uri), uri.getScheme());
            }
        }
    }
    /*
        m end
    */

    public void initSdkClient(com.pelvaro.sharefile.api.authentication.b token) throws SFInvalidStateException {
        // Replaces the held token and builds a new client from it; the account itself is not
        // touched here.
        this.authToken = token;
        this.sdkClient = new com.pelvaro.sharefile.api.b(authToken);
    }

    public g getSdkClient() {
        // The client is built lazily from the current account's stored token on first use.
        if(sdkClient == null)
            initFromAccount();

        return sdkClient;
    }

    private void initFromAccount() {
        Account account = AccountController.getInstance().getCurrentAccount();
        if(account== null) {
            // No session is available, so the process is killed
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        try {
            initSdkClient(account.getSFOAuthToken());
        } catch (SFInvalidStateException e1) {
            // No usable session, so the process is killed
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Renews the current account's token with a new auth client. On success the client is rebuilt
     * and the token handler saves the token to the account, returning true. A renew failure goes
     * to the failure handler, which signs the account off or opens the login screen, and returns
     * false. An invalid-state error only logs and returns false.
     */
    public Boolean renewAuthToken() {
        com.pelvaro.sharefile.api.authentication.c authClient =
                new com.pelvaro.sharefile.api.authentication.c();
        Boolean result = true;
        try {
            com.pelvaro.sharefile.api.authentication.b refreshedToken = authClient.a(
                    AccountController.getInstance().getCurrentAccount().getSFOAuthToken());

            this.initSdkClient(refreshedToken);
            a(sdkClient, refreshedToken);
        } catch (SFOAuthTokenRenewException ex) {
            logger.error("Forms", "Failed to fetch new Auth Token");
            // getSdkClient may first build the client from the account, if none exists yet.
            a(getSdkClient(), ex);
            result = false;
        } catch (SFInvalidStateException ex) {
            logger.error("Forms", "Not able to re-fetch token ");
            result = false;
        }
        return  result;
    }


}
