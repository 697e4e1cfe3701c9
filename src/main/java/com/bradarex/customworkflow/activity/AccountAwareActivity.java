package com.bradarex.customworkflow.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen of the app. Screens that belong to the sign-in flow override
 * {@link #finishLogin()}.
 */
public abstract class AccountAwareActivity extends AppCompatActivity {

    /**
     * Called when the user leaves the sign-in flow (back, cancel or a failed sign-in). Screens
     * outside the sign-in flow ignore it.
     */
    public void finishLogin() {
    }
}
