package com.bradarex.customworkflow.backend;

import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowModeHolder;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.encryption.CryptoManager;
import com.bradarex.customworkflow.encryption.DeviceKeyStore;
import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.sharefile.api.authentication.b;

/**
 * Signs a test user in for the REST tests: the current account carries a fresh token from the
 * ShareFile stand-in's token store, which the workflow and push stand-ins check, and the device
 * key for the app's encrypted files exists.
 */
public final class RestTestAccount {
    /**
     * Only static helpers; never instantiated.
     */
    private RestTestAccount() {
    }

    /**
     * Can be called again in later tests. An account already cached by the controller is reused
     * and its fields are overwritten.
     */
    public static Account signIn() throws Exception {
        DeviceKeyStore.install();
        // The CryptoManager singleton keeps the first test's context, whose "key made" flag
        // outlives a key that a later test deleted: the device key is made again when missing.
        CryptoManager.getInstance(SecureForm.getAppContext()).generateKeyIfMissing();
        // Looking the user up first means repeated sign-ins against one store reuse the same user
        // instead of adding a duplicate.
        String userId = LocalStore.userIdByEmail("ann@acme.example");
        if (userId == null) {
            userId = LocalStore.addUser("ann@acme.example", "Ann", "Lee");
        }
        // A new token is issued on every call, so a reused account never keeps a token that an
        // earlier test expired.
        b token = LocalStore.issueToken(userId, "acme", "sharefile.example", "sf-api.example", null);
        Account account = AccountController.getInstance().getCurrentAccount();
        if (account == null) {
            account = new Account();
        }
        account.setUsername("ann@acme.example");
        account.setFirstname("Ann");
        account.setLastname("Lee");
        account.setDomain("acme");
        account.setAppControlPlane("sharefile.example");
        account.setApiControlPlane("sf-api.example");
        account.setAccessToken(token.b());
        account.setRefreshToken(token.c());
        account.setTokenType(token.d());
        account.setSharefileUserId(userId);
        account.setSharefileAccountId(LocalStore.accountId());
        // An empty device token and the unlocked flag clear whatever an earlier test left on the
        // reused object.
        account.setDeviceToken("");
        account.setAccountLocked(false);
        account.setLoginType(Account.LoginType.WEB_LOGIN);
        // The cached current account may come from an earlier test: its row is found by name.
        Long rowId = null;
        // There is no break: if several rows share the name, the last one's id is used.
        for (Account row : AccountProviderDao.getInstance().getAllAccounts()) {
            if (account.getUsername().equals(row.getUsername())) {
                rowId = row.getId();
            }
        }
        if (rowId != null) {
            account.setId(rowId);
            AccountProviderDao.getInstance().updateAccount(account);
        } else {
            account.setId(AccountProviderDao.getInstance().insertAccount(account));
        }
        // Mode goes back to NORMAL; the token renewal test checks it stays there.
        WorkflowModeHolder.getInstance().setMode(AuthState.NORMAL);
        return AccountController.getInstance().getCurrentAccount();
    }

    /** Forgets the cached current account, so later tests start without one. */
    public static void signOut() {
        AccountController.getInstance().setCurrentAccount(null);
    }
}
