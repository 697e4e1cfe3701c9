/*
 * Reacts to Firebase token refreshes by marking the device as not registered for push and, when an
 * account is signed in, registering it again. Registration runs as a RegisterPushTask, given null
 * as its second argument, at maximum thread priority. Without an account the flag stays false and
 * an error is logged.
 */
package com.bradarex.customworkflow.notifications.push;

import com.pelvaro.commons.logger.Logger;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowPreferences;

public class PushIDListenerService extends FirebaseInstanceIdService {
    private final static Logger LOG = Logger.forClass(PushIDListenerService.class);

    @Override
    public void onTokenRefresh() {
        LOG.info("PushServer", "Firebase token has been refreshed");
        // Cleared before any upload attempt, so the flag is false even when no account exists.
        WorkflowPreferences.setPushServiceRegistered(this, false);

        if (AccountController.getInstance().getCurrentAccount() != null) {
            uploadDeviceToken();
        } else {
            LOG.error("PushServer", "Not able to fetch account details to update device token");
        }
    }

    private void uploadDeviceToken() {
        RegisterPushTask task = new RegisterPushTask(this, null);
        task.executeWithPriority(Thread.MAX_PRIORITY);
    }
}
