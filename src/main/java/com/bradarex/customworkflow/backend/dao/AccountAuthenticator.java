/*
 * Declares the account authentication operations: turning a workspace login, SAML token or web
 * login into a saved Account, refreshing an existing account's authentication, and updating its
 * stored user details, with failures reported as AuthenticationException where declared.
 */
package com.bradarex.customworkflow.backend.dao;

import com.pelvaro.sharefile.api.authentication.b;
import com.bradarex.customworkflow.activity.login.DomainConfig;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.exception.AuthenticationException;

public interface AccountAuthenticator {

    Account authenticateWorkspace(b auth, String cpurl, String username);
    boolean refreshAuthentication(Account account) throws AuthenticationException;
    Account authenticateSaml(String domain , String cpUrl , String clientId, String samlToken) throws AuthenticationException;
    boolean updateUserDetails(Account account);
    Account authenticateWebLogin( String domain, DomainConfig domainConfig) throws AuthenticationException;
}
