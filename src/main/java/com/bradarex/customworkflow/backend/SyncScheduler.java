/*
 * Asks Android's sync framework to run or cancel a sync for the current account against one fixed
 * provider authority, passing the requested sync type as an extra.
 */
package com.bradarex.customworkflow.backend;

import android.content.ContentResolver;
import android.content.SyncRequest;
import android.os.Bundle;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.model.Account;

public class SyncScheduler {
    private static final Logger log = Logger.forClass(SyncScheduler.class);

    /**
     * If no Android account can be derived, nothing is requested and an error is logged.
     */
    public static void requestSync(String syncType) {
        SyncRequest syncRequest =  buildSyncRequest(syncType);
        if(syncRequest != null) {
            ContentResolver.requestSync(syncRequest);
        } else {
            log.error("SyncEngine", "error creating sync request");
        }
    }

    public static void cancelSync() {
        Account account = AccountController.getInstance().getCurrentAccount();
        android.accounts.Account accountAndroid = AccountController.toAndroidAccount(account);
        // Cancels pending and running syncs for the same account and authority that requestSync
        // targets.
        ContentResolver.cancelSync(accountAndroid, "com.pelvaro.workflows.provider") ;
    }

    private static SyncRequest buildSyncRequest(String syncType) {
        SyncRequest syncRequest = null ;
        Account account = AccountController.getInstance().getCurrentAccount();
        android.accounts.Account accountAndroid = AccountController.toAndroidAccount(account);
        if(accountAndroid != null) {
            Bundle extras = new Bundle();
            extras.putString("syncType",syncType);
            // Builds one manual, one-time run that ignores backoff and does not start on a metered
            // network.
            syncRequest = new SyncRequest.Builder()
                    .setManual(true)
                    .syncOnce()
                    .setExtras(extras)
                    .setSyncAdapter(accountAndroid,"com.pelvaro.workflows.provider")
                    .setDisallowMetered(true)
                    .setIgnoreBackoff(true)
                    .build();
        }
        // Null when there is no current Android account.
        return syncRequest ;
    }
}
