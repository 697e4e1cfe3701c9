/*
 * Decides whether an intent can be started at once or needs an ActivityResolver to choose a
 * target, then performs the start through the LaunchCallback given by the caller. Every public
 * entry point runs the same canLaunchDirectly check. A direct launch calls the callback right away
 * with the unchanged intent; otherwise ActivityResolver.create builds a resolver and the callback
 * is registered on it, so the start happens only when the resolver calls it. If create returns
 * null, no callback is called and nothing is launched.
 */
package com.pelvaro.common.activitylauncher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.List;

public class LaunchHelper {
    public static void launch(Activity from, Intent intent, ActivityResolver.LaunchCallback launchListener) {
        launchWithOptions(from, intent, launchListener, null);
    }

    @TargetApi(16)
    public static void launchWithOptions(Activity from, Intent intent,
                                         ActivityResolver.LaunchCallback launchListener, Bundle options) {
        // Launch directly when there is no choice of activity to make.
        if (!canLaunchDirectly(from, intent)) {
            // From here the resolver owns the launch; this method returns before any activity is
            // started.
            ActivityResolver activityResolver = ActivityResolver.create(from, intent);
            if (activityResolver != null) {
                activityResolver.setListener(launchListener);
            }
        } else {
            launchListener.launch(intent);
        }
    }

    public static void launchFromActivity(final Activity from, Activity originalActivity, Intent intent,
                                          final int requestCode, ActivityResolver.LaunchCallback launchListener) {
        launchFromActivityWithOptions(from, originalActivity, intent, requestCode, null, launchListener);
    }

    @TargetApi(16)
    public static void launchFromActivityWithOptions(final Activity from, Activity originalActivity, Intent intent,
                                                     final int requestCode, final Bundle options,
                                                     ActivityResolver.LaunchCallback launchListener) {
        if (!canLaunchDirectly(from, intent)) {
            ActivityResolver activityResolver = ActivityResolver.create(from, intent);
            if (activityResolver != null) {
                activityResolver.setListener(launchListener);
            }
        } else {
            launchListener.launch(intent);
        }
    }

    public static void launchFromFragment(final Activity from, final Fragment fragment, Intent intent,
                                          final int requestCode, ActivityResolver.LaunchCallback launchListener) {
        launchFromFragmentWithOptions(from, fragment, intent, requestCode, null, launchListener);
    }

    @TargetApi(16)
    public static void launchFromFragmentWithOptions(final Activity from, final Fragment fragment, Intent intent,
                                                     final int requestCode, final Bundle options,
                                                     ActivityResolver.LaunchCallback launchListener) {
        if (!canLaunchDirectly(from, intent)) {
            ActivityResolver activityResolver = ActivityResolver.create(from, intent);
            if (activityResolver != null) {
                activityResolver.setListener(launchListener);
            }
        } else {
            launchListener.launch(intent);
        }
    }

    public static void launchForResult(Activity from, Intent intent, int requestCode,
                                       ActivityResolver.LaunchCallback launchListener) {
        if (!canLaunchDirectly(from, intent)) {
            ActivityResolver activityResolver = ActivityResolver.create(from, intent);
            if (activityResolver != null) {
                activityResolver.setListener(launchListener);
            }
        } else {
            launchListener.launch(intent);
        }
    }

    private static boolean canLaunchDirectly(Activity activity, Intent intent) {
        // A chooser-style intent carries its real target in EXTRA_INTENT; when it also lists
        // initial intents, the resolver is used no matter how many activities match.
        Parcelable targetIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (targetIntent != null && targetIntent instanceof Intent) {
            // A wrapped intent with initial intents is not launched directly.
            Parcelable[] extraIntents = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            if (extraIntents != null && extraIntents.length > 0) {
                return false;
            }

        }
        List<ResolveInfo> resolveList = ActivityResolver.queryActivities(activity, intent);
        // Direct when the query returns null or at most one activity matches. Example: one match
        // launches directly, two go to the resolver, and zero also launches directly, leaving the
        // platform to report that no activity handles the intent.
        return resolveList == null || 1 >= resolveList.size();
    }
}
