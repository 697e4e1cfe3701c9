/*
 * Registers the device with the backend under the given user name and records the result. A usable
 * registration marks the device as registered and stores the server user id; otherwise background
 * sync is cancelled.
 */
package com.bradarex.customworkflow.backend.task;

import android.content.Context;
import android.text.TextUtils;

import com.bradarex.customworkflow.backend.DeviceWipeState;
import com.bradarex.customworkflow.backend.SharefileApi;
import com.bradarex.customworkflow.backend.SyncScheduler;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;

public class AccountSetupTask extends PriorityTask<Void, Void, DeviceWipeState> {

    private final SharefileApi backend;
    private final Context context;
    private final String folderName;
    private final Account account;

    /**
     * The userName argument is kept as folderName and passed as the first argument of
     * registerDevice.
     */
    public AccountSetupTask(SharefileApi backend, Context context, String userName, Account account) {
        this.backend = backend;
        this.folderName = userName;
        this.account = account;
        this.context = context;
    }

    @Override
    protected DeviceWipeState doInBackground(Void... params) {
        return setup();
    }

    /**
     * Public, so it can also be called outside the task. A null state, or one with an empty server
     * user id, counts as failure: the preferences are left unchanged and the state, possibly null,
     * is still returned.
     */
    public DeviceWipeState setup() {
        DeviceWipeState deviceWipeState = backend.registerDevice(folderName, context, account);
        if ((deviceWipeState == null) || TextUtils.isEmpty(deviceWipeState.getServerUserId())) {
            SyncScheduler.cancelSync();
        } else {
            WorkflowPreferences.setDeviceRegistered(context, true);
            WorkflowPreferences.setRegisteredDeviceId(context, deviceWipeState.getServerUserId());
        }
        return deviceWipeState;
    }
}
