/*
 * Singleton that holds the signed-in account and handles sign-off. Logout blanks the tokens and
 * marks the record signed off; delete also removes the record, deletes the encryption key unless
 * told to keep it, and clears all rows of the local content tables. Both paths first run
 * cleanupOnSignOff, which always cancels upsync and, unless the key is kept, cancels sync, resets
 * the push and device registration flags, clears notifications and unregisters from push. The
 * class also adds the account to Android's AccountManager and switches automatic sync for its
 * content authority. currentAccount caches the first stored account and is reset to null only
 * after a successful delete.
 */
package com.bradarex.customworkflow.controller;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.asynctasks.UpsyncScheduler;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.backend.SyncScheduler;
import com.bradarex.customworkflow.database.dao.AccountDao;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.dao.ContactDao;
import com.bradarex.customworkflow.database.dao.FormBodyDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.encryption.CryptoManager;
import com.bradarex.customworkflow.notifications.push.PushRegistrationService;
import com.bradarex.customworkflow.utils.AppUtils;

import java.util.List;

public class AccountController {

    private static final Logger logger = Logger.forClass(AccountController.class);
    /**
     * Created on first use by getInstance.
     */
    private static AccountController instance;
    /**
     * Lock object used only for creating the instance.
     */
    private static final Object instanceLock = new Object();

    private AccountDao accountDao;
    private Account currentAccount;

    private AccountController() {
        // All account reads and writes go through this DAO.
        accountDao = AccountProviderDao.getInstance();
    }

    public static AccountController getInstance() {
        // The check is repeated inside the lock so that two threads that both saw null do not each
        // build an instance.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AccountController();
                }
            }
        }

        return instance;
    }

    public Account getCurrentAccount() {
        // Loads lazily from the DAO and caches the first account; when none is stored it stays
        // null and the next call queries again.
        if (currentAccount == null) {
            List<Account> accounts = accountDao.getAllAccounts();
            if (accounts != null && accounts.size() > 0) {
                currentAccount = accounts.get(0);
            }
        }

        return currentAccount;
    }

    public boolean deleteAccount(Account account, boolean keepEncryptionKey) {
        boolean success = false;

        // Cleanup runs before the null check, so it also happens when account is null;
        // keepEncryptionKey becomes the third parameter, which skips most of the cleanup.
        cleanupOnSignOff(account, true, keepEncryptionKey);

        if (account != null) {
            account.setId(Long.MAX_VALUE);

            // Key deletion and table clearing happen only when the DAO reports that the account
            // row was deleted.
            if (accountDao.deleteAccount(account)) {
                if (!keepEncryptionKey) {
                    (new CryptoManager(SecureForm.getAppContext())).deleteKey();
                }

                // deleteAll takes no account, so these calls clear every row in each table, not
                // only this account's.
                ContactDao.getInstance().deleteAll();
                WorkflowsDao.getInstance().deleteAll();
                FormsDao.getInstance().deleteAll();
                TemplatesDao.getInstance().deleteAll();
                TemplateFilesDao.getInstance().deleteAll();
                FormFilesDao.getInstance().deleteAll();
                FormBodyDao.getInstance().deleteAll();
                success = true;
                currentAccount = null;
            }

        } else {
            // A null account counts as a successful delete.
            success = true;
        }

        if (success) {
            // Even after a successful delete, the result is false unless one of these two storage
            // checks passes.
            success = StoragePaths.isStorageAvailable() || AppUtils.hasOnlyFabricDir();
        }

        return success;
    }

    public boolean logoutAccount(Account account, boolean keepEncryptionKey) {
        boolean success = true;
        cleanupOnSignOff(account, false, keepEncryptionKey);

        if (account != null) {
            // Tokens are set to empty strings, not null, before the record is saved as signed off.
            account.setAccessToken("");
            account.setRefreshToken("");
            account.setTokenType("");
            account.setSignedOff(true);

            // updateAccount returns a count; zero or less means no row changed, and that is
            // reported as failure.
            if (accountDao.updateAccount(account) <= 0) {
                logger.error("DB", "Unable to logout of Account");
                success = false;
            }
        } else {
            logger.error("DB", "account is null.Unable to log out of account");
            success = false;
        }

        return success;
    }

    /**
     * Both callers pass keepEncryptionKey as userSignedOff; when it is true, only the upsync
     * cancel runs.
     */
    private void cleanupOnSignOff(Account account, boolean unregisterDevice, boolean userSignedOff) {
        UpsyncScheduler.getInstance().cancelUpsync();

        if (!userSignedOff) {
            SyncScheduler.cancelSync();
            WorkflowPreferences.setPushServiceRegistered(SecureForm.getAppContext(), false);
            if (unregisterDevice) {
                // Only delete passes unregisterDevice as true, so logout keeps the
                // device-registered flag.
                WorkflowPreferences.setDeviceRegistered(SecureForm.getAppContext(), false);
            }

            NotificationManager notificationManager =
                    (NotificationManager) SecureForm.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app has posted.
            notificationManager.cancelAll();

            boolean unregistered = PushRegistrationService.getInstance().unregister(account);
            // When unregistering fails, the account's push token is saved to preferences with the
            // deletion details.
            if (!unregistered && account != null) {
                String pushToken = AppUtils.buildPushToken(account.getDeviceToken(),
                        account.getSharefileUserId(), account.getSharefileAccountId());
                // An empty token is not saved.
                if (!TextUtils.isEmpty(pushToken)) {
                    WorkflowPreferences.setPushServiceDeletionAccountDetails(SecureForm.getAppContext(), pushToken);
                    logger.detail("PushServer", "Unable to unregister from push notification service while deletion.");
                }
            }
        }
    }

    public boolean deleteAccount(Account account) {
        // Deletes the encryption key as well.
        return deleteAccount(account, false);
    }

    public android.accounts.Account addAccountToManager(Context activityContext, Account account) {
        android.accounts.Account acc = null;

        if (account != null) {
            acc = toAndroidAccount(account);

            if (acc != null) {
                // addAccountExplicitly returns false when the account already exists or cannot be
                // added, and in that case the sync settings are left alone.
                AccountManager accountManager = (AccountManager)activityContext.getSystemService(Context.ACCOUNT_SERVICE); //NON-NLS
                if (accountManager != null) {
                    if (accountManager.addAccountExplicitly(acc, null, null)) {
                        // Marks the account syncable (1) for the provider authority and turns
                        // automatic sync on.
                        ContentResolver.setIsSyncable(acc, "com.pelvaro.workflows.provider", 1);
                        ContentResolver.setSyncAutomatically(acc, "com.pelvaro.workflows.provider", true);
                    }
                }
            }
        }
        return acc;
    }


    public static android.accounts.Account toAndroidAccount(Account account) {
        // Returns null when the account is null or its username is empty; the account type is a
        // fixed string.
        android.accounts.Account acc = null;
        if (account != null) {
            String name = account.getUsername();
            if (!TextUtils.isEmpty(name)) {
                acc = new android.accounts.Account(name, "com.pelvaro.workflows");
            }
        }

        return acc;
    }

    public void setCurrentAccount(Account account) {
        this.currentAccount = account;
    }

    public void saveAccount(Account account) {
        // The cache is updated before the write, so it holds the new account even if the database
        // update changes no row.
        setCurrentAccount(account);
        accountDao.updateAccount(account);
    }

    public void setAccountSyncEnabled(Context context, Boolean enabled, Account account) {
        if (account != null) {
            // A null account, or one without a username, does nothing.
            android.accounts.Account acc = toAndroidAccount(account);
            if (acc != null) {
                AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
                // The account is added if it is not already present, and sync is toggled either way.
                if (accountManager != null) {
                    accountManager.addAccountExplicitly(acc, null, null);
                    ContentResolver.setSyncAutomatically(acc, "com.pelvaro.workflows.provider", enabled);
                }
            }
        }
    }

}
