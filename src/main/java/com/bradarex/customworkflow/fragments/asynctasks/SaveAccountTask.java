/*
 * Checks in the background whether an account is usable, via AccountUtils.isAccountUsable with the
 * given context, and passes that Boolean to SaveListener.onSaved. No save call is made here;
 * onSaved receives only the usability check's result.
 */
package com.bradarex.customworkflow.fragments.asynctasks;

import android.content.Context;

import com.bradarex.customworkflow.database.AccountUtils;
import com.bradarex.customworkflow.database.model.Account;

public class SaveAccountTask extends PriorityTask<Void, Void, Boolean> {
    private SaveListener listener;
    private Account      account;
    private Context context;

    public interface SaveListener {
        void onSaved(Boolean isActive);
    }

    public SaveAccountTask(Context context, final SaveListener listener, final Account saveAccount) {
        this.account = saveAccount;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public Boolean doInBackground(final Void... none) {
        return AccountUtils.isAccountUsable(context, account);
    }

    @Override
    protected void onPostExecute(Boolean isActive) {
        // A null listener drops the result.
        if (listener != null) {
            listener.onSaved(isActive);
        }
    }
}
