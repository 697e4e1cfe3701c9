/*
 * Thin static helpers over the AccountController singleton: one returns its current account, one
 * deletes an account and then clears stored preferences, and one logs an account out without a
 * reset.
 */
package com.bradarex.customworkflow.database;

import android.content.Context;

import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.Account;

public class AccountUtils {

    public static Account getActiveAccount() {
        return AccountController.getInstance().getCurrentAccount();
    }

    public static Boolean isAccountUsable(Context context, Account data) {
        // The && short-circuits, so preferences are cleared only after the delete succeeds; the
        // result is true only when both calls succeed.
        return AccountController.getInstance().deleteAccount(data) && WorkflowPreferences.clearAll(context);
    }

    public static Boolean saveAccount(Account receivedAccount) {
        boolean resetAccount = false;
        return AccountController.getInstance().logoutAccount(receivedAccount, resetAccount);
    }

}
