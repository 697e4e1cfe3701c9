/*
 * Routes login work for the UI. SAML, web-login and workspace-token logins, account verification
 * and saving go straight to the account authenticator, while token renewal goes to the session
 * manager for the host URL. The shared instance is built lazily under a lock with
 * AccountAuthenticatorImpl, and the public constructor lets tests pass in their own authenticator.
 */
package com.bradarex.customworkflow.controller.Sharefile;

import android.support.annotation.VisibleForTesting;

import com.bradarex.customworkflow.activity.login.DomainConfig;
import com.bradarex.customworkflow.backend.dao.AccountAuthenticator;
import com.bradarex.customworkflow.backend.dao.AccountAuthenticatorImpl;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.exception.AuthenticationException;
import com.bradarex.customworkflow.exception.DBException;
import com.bradarex.customworkflow.exception.InvalidConfigException;
import com.bradarex.customworkflow.exception.ServerException;

/**
 * UI Layer controller for login or authentication controller
 */
public class AuthManager {



    private AccountAuthenticator authRepository;
    private SharefileSessionManager sessionManager;

    @VisibleForTesting
    public AuthManager(AccountAuthenticator authRepository, String sharefileHostUrl) {
        this.authRepository = authRepository;
        // The session manager is a singleton too, so only the host URL used when it was first
        // created takes effect.
        sessionManager = SharefileSessionManager.getInstance(sharefileHostUrl);
    }


    // Synchronized singleton
    private static AuthManager instance;
    private static final Object lock = new Object();


    /**
     * The host URL only matters on the first call; later calls return the existing instance
     * whatever URL they pass.
     */
    public static AuthManager getInstance(String sharefileHostUrl) {
        if (instance == null) {
            synchronized (lock) {
                // Checked again inside the lock so that two threads passing the first check
                // together still create just one instance.
                if(instance == null) {
                    instance = new AuthManager(
                            new AccountAuthenticatorImpl(new com.pelvaro.sharefile.api.authentication.c()),
                            sharefileHostUrl);
                }
            }
        }
        return instance;
    }

    public boolean verifyAccount(Account account) throws AuthenticationException {
        return authRepository.refreshAuthentication(account);
    }

    public Account authenticate(String subDomain, String userId, String spEntityID, String controlPlane)
            throws AuthenticationException, DBException, InvalidConfigException, ServerException {
        return authRepository.authenticateSaml(subDomain, userId, spEntityID, controlPlane);
    }

    public Account loginWithCredentials(String userName, DomainConfig domainConfig)
            throws AuthenticationException, DBException, InvalidConfigException, ServerException {

        return authRepository.authenticateWebLogin(userName, domainConfig);
    }

    /**
     * Gives the session manager's result: true after a renewed token is stored, false when renewal
     * fails.
     */
    public Boolean refreshToken() {
        return sessionManager.renewAuthToken();
    }

    public Boolean saveAccount(Account account) {
        return this.authRepository.updateUserDetails(account);
    }

    public Account loadAccountFromToken(com.pelvaro.sharefile.api.authentication.b authToken,
                                        String host,
                                        String defaultWorkflowId)
            throws AuthenticationException, DBException, InvalidConfigException, ServerException {
        return authRepository.authenticateWorkspace(authToken, host, defaultWorkflowId);
    }
}
