package com.bradarex.customworkflow.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.bradarex.customworkflow.activity.login.LoginActivity;
import com.bradarex.customworkflow.backend.DeviceStatusManager;
import com.bradarex.customworkflow.backend.ShareFileBackend;
import com.bradarex.customworkflow.callbacks.AccountCallback;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.AccountUtils;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;

/**
 * Base of every screen of the app. While a screen with a signed-in account is in front, it asks
 * the server for the device status: a device locked for the account shows the device-locked
 * screen, a wipe removes the account's data, reports the wipe and returns to the sign-in. Screens
 * that belong to the sign-in flow override {@link #finishLogin()}.
 */
public abstract class AccountAwareActivity extends AppCompatActivity implements AccountCallback {

    @Override
    protected void onResume() {
        super.onResume();
        Account account = AccountController.getInstance().getCurrentAccount();
        if (account != null) {
            DeviceStatusManager.getInstance().addListener(this);
            DeviceStatusManager.getInstance().checkDeviceStatus(
                    new ShareFileBackend(account.getApiControlPlane()), getApplicationContext(), account);
        }
    }

    @Override
    protected void onPause() {
        DeviceStatusManager.getInstance().removeListener(this);
        super.onPause();
    }

    /**
     * Called when the user leaves the sign-in flow (back, cancel or a failed sign-in). Screens
     * outside the sign-in flow ignore it.
     */
    public void finishLogin() {
    }

    @Override
    public void onLock(Boolean isDataLoaded) {
        Account account = AccountController.getInstance().getCurrentAccount();
        if (account != null && !account.isAccountLocked()) {
            account.setAccountLocked(true);
            AccountController.getInstance().saveAccount(account);
        }
        if (!(this instanceof DeviceLockedActivity)) {
            DeviceLockedActivity.start(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
        }
    }

    @Override
    public void onUnlock(Boolean isDataLoaded) {
        Account account = AccountController.getInstance().getCurrentAccount();
        if (account != null && account.isAccountLocked()) {
            account.setAccountLocked(false);
            AccountController.getInstance().saveAccount(account);
        }
    }

    @Override
    public void onWipe(Boolean isDataLoaded, final String wipeToken) {
        final Account account = AccountController.getInstance().getCurrentAccount();
        if (account == null) {
            return;
        }
        final String deviceId = WorkflowPreferences.getRegisteredDeviceId(getApplicationContext());
        new PriorityTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                new ShareFileBackend(account.getApiControlPlane())
                        .sendWipeReport(deviceId, wipeToken, account.getSharefileUserId());
                return AccountUtils.isAccountUsable(getApplicationContext(), account);
            }

            @Override
            protected void onPostExecute(Boolean removed) {
                Intent login = LoginActivity.createLoginIntent();
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(login);
                finish();
            }
        }.executeWithPriority(Thread.MAX_PRIORITY);
    }
}
