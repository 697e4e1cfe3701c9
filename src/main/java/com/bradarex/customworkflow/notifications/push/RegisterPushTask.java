/*
 * Background task that makes sure the current account has its user and account IDs, fetches the
 * Firebase device token and passes both to PushRegistrationService.updateRegistration. The result
 * is saved to preferences and reported to the optional callback in onPostExecute.
 */
package com.bradarex.customworkflow.notifications.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.Sharefile.AuthManager;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;

/**
 * Task to register for push notifications
 */

public class RegisterPushTask extends PriorityTask<Void, Void, Boolean> {

    private Callback<Boolean> callback;

    private Context context;

    public RegisterPushTask(Context context, Callback<Boolean> callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Account account = AccountController.getInstance().getCurrentAccount();
        boolean response = true;

        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken();
            // An account missing either ID is verified first; a false verification result skips
            // registration, and the task reports failure.
            if(account != null && (TextUtils.isEmpty(account.getSharefileUserId())
                    || TextUtils.isEmpty(account.getSharefileAccountId()))) {
                response = AuthManager.getInstance(account.getApiControlPlane()).verifyAccount(account);
            }
        } catch (Exception e) {
        }

        // An exception from the token fetch or from verification leaves response true, so
        // registration still runs. If getToken threw, the token is null, and updateRegistration
        // then revalidates with the stored token, or returns false when there is none. A null
        // account also yields false.
        if(response) {
            return PushRegistrationService.getInstance().updateRegistration(account, token);
        }
        return response;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        //Save state
        WorkflowPreferences.setPushServiceRegistered(context, result);

        // The state saved above is written even when result is false, so a failure clears an
        // earlier registered flag.
        if(callback != null) {
            if(result) {
                callback.onSuccess(result);
            } else {
                callback.onError(new Exception("Push Registration Failed"));
            }
        }
    }
}
