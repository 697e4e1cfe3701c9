/*
 * Implements account authentication on top of the c client passed in at construction. Each login
 * entry point gets a b value from authClient, or takes one from the caller for workspace login,
 * and hands it to loginAndSave. loginAndSave fetches the user from the service, builds an Account,
 * initialises the SharefileSessionManager for the control plane URL, inserts the account into the
 * database and then requests a first full sync. refreshAuthentication re-runs authClient for a
 * stored account and only re-initialises the session. updateUserDetails fetches the user again to
 * store the account and user ids. Service exceptions become AuthenticationException, except in
 * updateUserDetails, which logs them and returns false.
 */
package com.bradarex.customworkflow.backend.dao;

import android.text.TextUtils;

import com.pelvaro.sharefile.api.authentication.b;
import com.pelvaro.sharefile.api.authentication.c;
import com.pelvaro.sharefile.api.entities.h;
import com.pelvaro.sharefile.api.exceptions.SFInvalidStateException;
import com.pelvaro.sharefile.api.exceptions.SFJsonException;
import com.pelvaro.sharefile.api.exceptions.SFNotAuthorizedException;
import com.pelvaro.sharefile.api.exceptions.SFOAuthTokenRenewException;
import com.pelvaro.sharefile.api.exceptions.SFOtherException;
import com.pelvaro.sharefile.api.exceptions.SFServerException;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.customworkflow.activity.login.DomainConfig;
import com.bradarex.customworkflow.backend.SyncScheduler;
import com.bradarex.customworkflow.controller.Sharefile.SharefileSessionManager;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.exception.AuthenticationException;
import com.bradarex.customworkflow.exception.DBException;
import com.bradarex.customworkflow.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;

import lombok.SneakyThrows;

public class AccountAuthenticatorImpl implements AccountAuthenticator {

    private c authClient;
    private static final com.pelvaro.commons.logger.Logger logger = com.pelvaro.commons.logger.Logger.forClass(AccountAuthenticatorImpl.class);
    private static String accountEntityName = "Account";

    public AccountAuthenticatorImpl(c authClient) {
        this.authClient = authClient;
    }

    /**
     * The first full sync is requested only after the root folders exist. If creating them fails,
     * only an error is logged and the sync is not requested, but the login itself still succeeds.
     */
    private void launchFullSyncFtu() {
        boolean createRootFoldersSuccess = FileUtils.createRootFolders();
        if (createRootFoldersSuccess) {
            SyncScheduler.requestSync("fullSyncFTULaunch");
        } else {
            logger.error("Forms", "Failed to create root folders for the app.", new String[0]);
        }
    }

    /**
     * Shared by loginAndSave and updateUserDetails. Each call builds a new h from the given b
     * value and passes accountEntityName, and any service exception from the chain reaches the
     * caller unchanged.
     */
    private SFUser fetchSfUser(b auth) throws SFInvalidStateException, SFNotAuthorizedException, SFOAuthTokenRenewException, SFOtherException, SFServerException {
        return new h(new com.pelvaro.sharefile.api.b(auth)).a().f(accountEntityName).j();
    }

    @Override
    public boolean refreshAuthentication(Account account) throws AuthenticationException {
        try {
            // Uses the account's stored domain, control plane, username and password. On success
            // the session manager for that control plane is re-initialised with the new value;
            // this method saves nothing to the database.
            b token = authClient.a(account.getDomain(), account.getApiControlPlane(), account.getUsername(), account.getPassword());
            SharefileSessionManager.getInstance(account.getApiControlPlane()).initSdkClient(token);
            return true;
        } catch (SFNotAuthorizedException | SFJsonException | SFInvalidStateException e) {
            throw new AuthenticationException(e);
        }
    }

    @Override
    public Account authenticateSaml(String domain, String cpurl, String clientId, String samlToken) throws AuthenticationException {
        try {
            logger.debug("Forms", "Authenticating using SAML token", "Auth");
            b token = authClient.a(domain, cpurl, samlToken);
            logger.debug("Forms", "Authentication successful", "Auth");
            // SAML logins store an empty username, and loginAndSave sets the SAML flag on the new
            // Account.
            return loginAndSave(token, cpurl, Account.LoginType.SAML_LOGIN, "");
        } catch (SFNotAuthorizedException | SFJsonException | SFInvalidStateException e) {
            logger.error("Forms", e.getMessage(), e);
            throw new AuthenticationException(e);
        }
    }


    @Override
    public Account authenticateWebLogin(String email, DomainConfig dc) throws AuthenticationException {
        try {
            // The first argument, declared as domain in the interface, is passed to e.a as the
            // email; the client id and secret come from the DomainConfig.
            com.pelvaro.sharefile.api.authentication.e sfEnvironment = com.pelvaro.sharefile.api.authentication.e.a(email);
            logger.debug("Forms", "Authenticating using SAML token", "Auth");
            b token = authClient.a(sfEnvironment, dc.getClientId() , dc.getClientSecret());
            logger.debug("Forms", "Authentication successfull", "Auth");
            // Unlike the SAML path, the control plane URL given to loginAndSave is read from f()
            // on the returned value rather than from a parameter.
            return loginAndSave(token, token.f(), Account.LoginType.WEB_LOGIN, "");
        } catch (SFNotAuthorizedException | SFServerException | SFOtherException e) {
            logger.error("Forms", e.getMessage(), e);
            throw new AuthenticationException(e);
        }

    }

    @Override
    public boolean updateUserDetails(Account account) {
        // Returns true only when a token exists, the fetched user has both an account id and a
        // user id, and the database update changes at least one row; every other path logs and
        // returns false.
        boolean success = false;
        String sharefileAccountId = "";
        String sharefileUserId;
        try {
            b token = account.getSFOAuthToken();
            if(token != null) {
                SFUser user = fetchSfUser(token);
                if(user.getAccount() != null && !TextUtils.isEmpty(user.getAccount().getId())) {
                    sharefileAccountId = user.getAccount().getId();
                }
                if(!TextUtils.isEmpty(sharefileAccountId) && !TextUtils.isEmpty(user.getId())) {
                    sharefileUserId = user.getId();
                    // The in-memory account is changed before the database write, so it carries
                    // the new ids even when no row is updated.
                    account.setSharefileAccountId(sharefileAccountId);
                    account.setSharefileUserId(sharefileUserId);
                    // Only these two columns are written, so the account's other stored fields
                    // keep their database values.
                    ArrayList<String> updateFields = new ArrayList<>(Arrays.asList("sharefileAccountId", "sharefileUserId"));
                    int noOfRowsUpdated = AccountProviderDao.getInstance().updateFields(account, updateFields);
                    success = noOfRowsUpdated>0;
                }
                else {
                    logger.error("Forms", "Not able to fetch user details from sharefile", new String[0]);
                }
            }
            else {
                logger.error("Forms", "Not able to fetch user details as token is not available", new String[0]);
            }
        } catch (SFOtherException | SFServerException | SFNotAuthorizedException | SFOAuthTokenRenewException | SFInvalidStateException e) {
            logger.error("Forms", e.getMessage(), e);
        }
        return success;
    }

    @Override
    public Account authenticateWorkspace(b auth, String cpurl, String username) {
        // Workspace logins skip authClient: the caller supplies the b value, and the given
        // username is stored on the account, while the other login paths pass an empty string.
        return loginAndSave(auth, cpurl, Account.LoginType.WORKSPACE_LOGIN, username);
    }

    @SneakyThrows
    private Account loginAndSave(b token, String cpurl, Account.LoginType type, String username) {
        try {
            String sharefileAccountId = "";
            SFUser user = fetchSfUser(token);
            // A user with no account, or with an empty account id, is still saved, with an empty
            // sharefileAccountId.
            if (user.getAccount() != null && !TextUtils.isEmpty(user.getAccount().getId())) {
                sharefileAccountId = user.getAccount().getId();
            }
            // The password is stored as null and the SAML flag comes from the login type, so only
            // SAML_LOGIN accounts have it true; the other values come from members of the token
            // and the fetched user.
            Account account = new Account(user.getUsername(),
                    null, token.g(), token.f(),
                    token.e(), token.b(),
                    token.c(), token.d(), false,
                    user.getFirstName(), user.getLastName(),
                    type == Account.LoginType.SAML_LOGIN,
                    null, user.getId(), sharefileAccountId, false, user.getAccount(), type, username);
            // The session is initialised before the insert, so it is already set up even when
            // saving the account then fails.
            SharefileSessionManager.getInstance(cpurl).initSdkClient(token);
            long accId = AccountProviderDao.getInstance().insertAccount(account);
            // insertAccount must return a positive id. Zero or a negative result counts as a
            // failed save and is thrown as DBException before any sync is requested.
            if (accId > 0) {
                account.setId(accId);
            } else {
                DBException exception = new DBException("Unable to save account in DB");
                logger.error("Forms", exception.getMessage(), exception);
                throw exception;
            }
            logger.debug("Forms", "Account saved to DB", "Auth");
            launchFullSyncFtu();
            return account;
        } catch (SFServerException | SFInvalidStateException | SFNotAuthorizedException | SFOAuthTokenRenewException | SFOtherException e) {
            logger.error("Forms", e.getMessage(), e);
            throw new AuthenticationException(e);
        }
    }
}
