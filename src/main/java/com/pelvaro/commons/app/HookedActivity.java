/*
 * Routes the startActivity, startActivityFromChild, startActivityFromFragment and
 * startActivityForResult overrides through ActivityLauncher before the framework starts anything.
 * Each override first calls recordLaunch with the requested intent and launched=false. It then
 * gives the intent to the launcher with a callback. When the launcher picks an intent, the
 * callback records that intent with launched=true and calls the matching superclass method
 * directly, which starts the activity without re-entering these overrides. onForeground,
 * onBackground and recordLaunch are empty hooks for subclasses to fill in.
 */
package com.pelvaro.commons.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.commons.activitylauncher.ActivityLauncher;
import com.pelvaro.commons.activitylauncher.LaunchRequest.LaunchCallback;

/**
 * The options-taking overloads handled here, startActivity(Intent, Bundle) and
 * startActivityFromFragment with a Bundle, exist on Activity only from API 16.
 */
@TargetApi(16)
public class HookedActivity extends Activity {

    /**
     * HookedDialogFragment calls this from its onResume, and onBackground from its onPause, so the
     * hooks also fire while such a dialog is shown.
     */
    public void onForeground() {
    }

    public void onBackground() {
    }

    /**
     * Runs twice for each launch that goes through: once with the requested intent and false
     * before the launcher, and once with the chosen intent and true just before the framework
     * call.
     */
    public void recordLaunch(final Intent intent, final boolean launched) {
    }

    @Override
    public void startActivity(final Intent intent) {
        recordLaunch(intent, false);
        // The intent passed to onIntentChosen shadows the parameter, so the framework starts whatever
        // intent the launcher hands back, not necessarily the original.
        ActivityLauncher.launch(this, intent, new LaunchCallback() {
            @Override public void onIntentChosen(final Intent intent) {
                recordLaunch(intent, true);
                // A negative request code asks the framework to start the activity without
                // delivering a result. Calling super skips the startActivityForResult override
                // below.
                HookedActivity.super.startActivityForResult(intent, -1, null);
            };
        });
    }

    @Override
    public void startActivity(final Intent intent, final Bundle options) {
        recordLaunch(intent, false);
        // The same options go to the launcher and, through the captured parameter, to the
        // framework call in the callback.
        ActivityLauncher.launch(this, intent, new LaunchCallback() {
            @Override public void onIntentChosen(final Intent intent) {
                recordLaunch(intent, true);
                HookedActivity.super.startActivityForResult(intent, -1, options);
            };
        }, options);
    }

    @Override
    public void startActivityFromChild(final Activity child, final Intent intent, final int requestCode) {
        recordLaunch(intent, false);
        ActivityLauncher.launchForResult(this, child, intent, requestCode, new LaunchCallback() {
            @Override public void onIntentChosen(final Intent intent) {
                recordLaunch(intent, true);
                // The chosen intent replaces the original, but child and requestCode are passed on
                // unchanged, so the result is still routed to the child.
                HookedActivity.super.startActivityFromChild(child, intent, requestCode);
            }
        });
    }

    @Override
    public void startActivityFromChild(final Activity child, final Intent intent, final int requestCode,
        final Bundle options) {
        recordLaunch(intent, false);
        ActivityLauncher.launchForResult(this, child, intent, requestCode, options, new LaunchCallback() {
            @Override public void onIntentChosen(final Intent intent) {
                recordLaunch(intent, true);
                HookedActivity.super.startActivityFromChild(child, intent, requestCode, options);
            }
        });
    }

    @Override
    public void startActivityFromFragment(final Fragment fragment, final Intent intent, final int requestCode) {
        recordLaunch(intent, false);
        ActivityLauncher.launchFromFragment(this, fragment, intent, requestCode, new LaunchCallback() {
            @Override public void onIntentChosen(final Intent intent) {
                recordLaunch(intent, true);
                // The launcher is given no options here, so the framework call passes null to
                // reach the four-argument superclass method.
                HookedActivity.super.startActivityFromFragment(fragment, intent, requestCode, null);
            }
        });
    }

    @Override
    public void startActivityFromFragment(final Fragment fragment, final Intent intent, final int requestCode, final Bundle options) {
        recordLaunch(intent, false);
        ActivityLauncher.launchFromFragment(this, fragment, intent, requestCode, options, new LaunchCallback() {
            @Override public void onIntentChosen(final Intent intent) {
                recordLaunch(intent, true);
                HookedActivity.super.startActivityFromFragment(fragment, intent, requestCode, options);
            }
        });
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        recordLaunch(intent, false);
        // If the launcher never calls onIntentChosen, no activity starts and no result arrives for this
        // request code.
        ActivityLauncher.launchWithRequestCode(this, intent, requestCode, new LaunchCallback() {
            @Override public void onIntentChosen(final Intent intent) {
                recordLaunch(intent, true);
                // The caller's request code is kept, so the result comes back in onActivityResult
                // under the same code.
                HookedActivity.super.startActivityForResult(intent, requestCode);
            };
        });;
    }
}
