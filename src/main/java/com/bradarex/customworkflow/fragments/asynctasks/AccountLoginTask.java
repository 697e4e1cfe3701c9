/*
 * Persists a given Account through AccountUtils.saveAccount and reports the outcome to an
 * AccountLoginListener. onSuccess receives the same account object when the save returns true, and
 * onFailure runs when it returns false. onCancelled runs when the task is cancelled without
 * producing a result.
 */
package com.bradarex.customworkflow.fragments.asynctasks;

import com.bradarex.customworkflow.database.AccountUtils;
import com.bradarex.customworkflow.database.model.Account;

public class AccountLoginTask extends PriorityTask<Void, Void, Boolean> {
    private AccountLoginListener listener;
    private       Account               account;

    public interface AccountLoginListener {
        void onSuccess(Account savedAccount);

        void onFailure();

        void onCancelled();
    }

    /**
     * Keeps the account to save; the listener may be null, in which case every callback is
     * skipped.
     */
    public AccountLoginTask(final AccountLoginListener listener, final Account saveAccount) {
        this.account = saveAccount;
        this.listener = listener;
    }

    @Override
    protected void onCancelledNoResult() {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public Boolean doInBackground(final Void... none) {
        return AccountUtils.saveAccount(account);
    }

    @Override
    protected void onPostExecute(final Boolean saved) {
        if (listener != null) {
            if (saved) {
                listener.onSuccess(account);
            } else {
                listener.onFailure();
            }
        }
    }
}
