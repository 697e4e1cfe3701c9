/*
 * Sends the start-activity overrides of this base activity through LaunchHelper, which either
 * starts the intent at once or hands it to an ActivityResolver so a target can be picked first.
 * Each override wraps the matching superclass call in a LaunchCallback, so the real start happens
 * only when launch is called, possibly later and with the intent the resolver passes in. onStart
 * and onStop report each start and stop to the MigrationManager singleton.
 */
package com.pelvaro.common.activitylauncher;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelvaro.common.migration.MigrationManager;

public class ActivityLauncherBase extends AppCompatActivity {
    @Override
    public void startActivity(Intent intent) {
        LaunchHelper.launch(this, intent, new ActivityResolver.LaunchCallback() {
            @Override
            public void launch(Intent intent) {
                // The qualified super call is required: calling startActivity on this would
                // re-enter the override and go through LaunchHelper again in an endless loop.
                ActivityLauncherBase.super.startActivity(intent);
            }
        });
    }

    @Override
    public void startActivity(Intent intent, final Bundle options) {
        LaunchHelper.launchWithOptions(this, intent, new ActivityResolver.LaunchCallback() {
            // options is captured from the outer call, while the intent comes from launch, so a
            // resolver-chosen intent replaces the original one.
            @TargetApi(16)
            @Override
            public void launch(Intent intent) {
                ActivityLauncherBase.super.startActivity(intent, options);
            }
        }, options);
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivityFromChild(final Activity activity, Intent intent, final int requestCode) {
        // This activity is passed to the helper as the one used for activity queries, while
        // activity is the child that asked for the start and is handed back to the superclass
        // unchanged.
        LaunchHelper.launchFromActivity(this, activity, intent, requestCode, new ActivityResolver.LaunchCallback() {
            @Override
            public void launch(Intent intent) {
                // requestCode and activity are final so the callback can still use them if launch
                // runs after this method has returned.
                ActivityLauncherBase.super.startActivityFromChild(activity, intent, requestCode);
            }
        });
    }

    @Override
    public void startActivityFromChild(final Activity activity, Intent intent, final int requestCode,
                                       final Bundle bundle) {
        LaunchHelper.launchFromActivityWithOptions(this, activity, intent, requestCode, bundle,
                new ActivityResolver.LaunchCallback() {
                    @TargetApi(16)
                    @Override
                    public void launch(Intent intent) {
                        ActivityLauncherBase.super.startActivityFromChild(activity, intent, requestCode, bundle);
                    }
                });
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivityFromFragment(final Fragment fragment, Intent intent,
                                          final int requestCode) {
        LaunchHelper.launchFromFragment(this, fragment, intent, requestCode, new ActivityResolver.LaunchCallback() {
            @Override
            public void launch(Intent intent) {
                ActivityLauncherBase.super.startActivityFromFragment(fragment, intent, requestCode);
            }
        });
    }

    @Override
    public void startActivityFromFragment(final Fragment fragment, Intent intent, final int requestCode,
                                          final Bundle bundle) {
        LaunchHelper.launchFromFragmentWithOptions(this, fragment, intent, requestCode, bundle,
                new ActivityResolver.LaunchCallback() {
                    @TargetApi(16)
                    @Override
                    public void launch(Intent intent) {
                        ActivityLauncherBase.super.startActivityFromFragment(fragment, intent, requestCode, bundle);
                    }
                });
    }

    @Override
    public void startActivityForResult(Intent intent, final int requestCode) {
        LaunchHelper.launchForResult(this, intent, requestCode, new ActivityResolver.LaunchCallback() {
            @Override
            public void launch(Intent intent) {
                // The request code is kept in the callback, so the result still comes back to this
                // activity even when the start is delayed until a target is chosen.
                ActivityLauncherBase.super.startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // super.onStart runs first, so the activity is already started when the migration manager
        // is told.
        MigrationManager.getInstance().onActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The stop is reported after super.onStop, mirroring the order in onStart.
        MigrationManager.getInstance().onActivityStop();
    }
}
