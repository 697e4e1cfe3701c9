/*
 * Background task that deletes the given account's push registration and records the outcome in
 * preferences. On success the stored deletion details are cleared. On failure a key built from the
 * device token and the two IDs is saved instead, so the pending deletion stays recorded.
 */
package com.bradarex.customworkflow.notifications.push;

import android.content.Context;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.utils.AppUtils;

public class UnregisterPushTask extends PriorityTask<Void, Void, Boolean> {

    private final static Logger logger = Logger.forClass(UnregisterPushTask.class);

    private Context context;

    private Account account;

    public UnregisterPushTask(Context context, Account account) {
        this.context = context;
        this.account = account;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        // A null account returns false with no request sent; onPostExecute then stores nothing
        // because authKey is null.
        if(account != null) {
            result = PushRegistrationService.getInstance().unregister(account);
        } else {
            logger.error("PushServer", "Not able to fetch previous user info from shared preferences.");
        }
        return result;

    }
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(result) {
            WorkflowPreferences.setPushServiceDeletionAccountDetails(context, null);
        } else {
            String authKey = account != null
                    ? AppUtils.buildPushToken(account.getDeviceToken(), account.getSharefileUserId(), account.getSharefileAccountId())
                    : null;
            // Only a non-empty key is stored; otherwise the earlier deletion details stay as they
            // were, and only the error is logged.
            if(!TextUtils.isEmpty(authKey)){
                WorkflowPreferences.setPushServiceDeletionAccountDetails(context, authKey);
                logger.detail("PushServer", "Unable to unregister from push notification service while deletion.");
            }
            logger.error("PushServer", "Unable to unregister the user.");
        }
    }
}
