/*
 * Checks in the background whether an account is usable and whether the server accepts it. It then
 * stores or clears the wipe token and reports the resulting StepFlags to an optional callback.
 * doInBackground fills the flags, and onPostExecute acts on them when the task completes.
 */
package com.bradarex.customworkflow.backend.task;

import android.content.Context;

import com.bradarex.customworkflow.backend.SharefileApi;
import com.bradarex.customworkflow.backend.StepFlags;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.AccountUtils;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.utils.AppUtils;

public class AccountCheckTask extends PriorityTask<Void, Void, StepFlags> {

    private SharefileApi backend;
    private Account account;
    private Context context;
    private AccountCheckCallback callback;
    /**
     * Unboxed in doInBackground whenever an account is given, so it must be non-null then. False
     * skips the local check and treats the account as valid.
     */
    private Boolean validateLocally;
    private String username;
    private String domain;

    public interface AccountCheckCallback {
        void onCheckComplete(StepFlags flag);
    }

    public AccountCheckTask(Context context, SharefileApi backend, AccountCheckCallback callback, Account account, String username, String domain, Boolean validateLocally) {
        this.account = account;
        this.context = context;
        this.callback = callback;
        this.backend = backend;
        this.validateLocally = validateLocally;
        this.username = username;
        this.domain = domain;
    }

    @Override
    protected StepFlags doInBackground(Void... params) {
        StepFlags stepFlag = new StepFlags();
        // With no account both flags are false and no server call is made.
        if( account == null) {
            stepFlag.setAccountValid(false);
            stepFlag.setServerVerified(false);
        } else {
            if (validateLocally) {
                stepFlag.setAccountValid(AccountUtils.isAccountUsable(context, account));
            } else {
                stepFlag.setAccountValid(true);
            }
            // The server is asked only when the account passed the local check, or the check was
            // skipped. The call uses the username and domain given to the constructor and the
            // account's ShareFile user id.
            if (stepFlag.isAccountValid()) {
                stepFlag.setServerVerified(backend.verifyAccount(username, domain, account.getSharefileUserId()));
            }
        }
        return stepFlag;
    }

    @Override
    protected void onPostExecute(StepFlags stepFlag) {
        // The account is read only on the verified branch. Any other outcome clears the wipe
        // token, so a failed check never leaves an older token stored.
        if (stepFlag.isServerVerified()) {
            WorkflowPreferences.setWipeToken(context, AppUtils.buildWipeToken(domain, account.getSharefileUserId(),  account.getApiControlPlane()));
        } else {
            WorkflowPreferences.setWipeToken(context, null);
        }
        if (callback != null) {
            callback.onCheckComplete(stepFlag);
        }
    }
}
