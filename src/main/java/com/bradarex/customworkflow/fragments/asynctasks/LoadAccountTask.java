/*
 * Reads the active account through AccountUtils in the background and passes whatever value it
 * returns, unchanged, to AccountListener.onAccountLoaded.
 */
package com.bradarex.customworkflow.fragments.asynctasks;

import com.bradarex.customworkflow.database.AccountUtils;
import com.bradarex.customworkflow.database.model.Account;

public class LoadAccountTask extends PriorityTask<Void, Void, Account> {
    private final AccountListener listener;

    public interface AccountListener {
        void onAccountLoaded(Account account);
    }

    public LoadAccountTask(final AccountListener listener) {
        this.listener = listener;
    }

    @Override
    protected Account doInBackground(final Void... params) {
        return AccountUtils.getActiveAccount();
    }

    @Override
    protected void onPostExecute(final Account account) {
        // A null listener drops the result silently.
        if (listener != null) {
            listener.onAccountLoaded(account);
        }
    }
}
