package com.bradarex.customworkflow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.model.Account;

/**
 * Shown instead of the app while the administrator keeps the account locked on this device. Once
 * the server reports it unlocked (or the account is gone), the main screen takes over and routes.
 */
public class DeviceLockedActivity extends AccountAwareActivity {

    public static void start(Activity activity, int intentFlags) {
        Intent intent = new Intent(activity, DeviceLockedActivity.class);
        intent.addFlags(intentFlags);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_locked_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Account account = AccountController.getInstance().getCurrentAccount();
        if (account == null || !account.isAccountLocked()) {
            AllInOneActivity.start(this);
            finish();
        }
    }

    /**
     * The server no longer locks the account: back to the app.
     */
    @Override
    public void onUnlock(Boolean isDataLoaded) {
        super.onUnlock(isDataLoaded);
        if (!isFinishing()) {
            AllInOneActivity.start(this);
            finish();
        }
    }
}
