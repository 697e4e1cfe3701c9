package com.pelvaro.commons.activitylauncher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.pelvaro.commons.activitylauncher.LaunchRequest.LaunchCallback;

import java.util.List;

/**
 * Static entry points that either pass the intent straight to the callback or show a LaunchRequest
 * and attach the callback to it. All launch variants share the same skip rule from
 * shouldSkipChooser.
 */
public class ActivityLauncher {
	/**
	 * Launch given intent.
	 * @param activity		Activity context.
	 * @param intent		Intent to launch.
	 * @param callback		Callback method.
	 */
	public static void launch(Activity activity, Intent intent, LaunchCallback callback) {
		launch(activity, intent, callback, null);
	}
	
	/**
	 * Launch given intent.
	 * @param activity		Activity context.
	 * @param intent		Intent to start.
	 * @param callback		Callback method.
	 * @param options		Options
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void launch(Activity activity, Intent intent, LaunchCallback callback, Bundle options) {
		// The callback is attached only after show returns. On this path it is not called here, so
		// any choice reaches it through the request.
		if (shouldSkipChooser(activity, intent) != true) {
			LaunchRequest request = LaunchRequest.show(activity, intent);
			request.setCallback(callback);
		} else {
			// With at most one matching activity there is nothing to choose from, so the callback
			// runs at once with the unchanged intent. The callback must be non-null on this path.
			callback.onIntentChosen(intent);
		}
	}
	
	/**
	 * Start given intent for result.
	 * @param activity		Activity context.
	 * @param fragment		Activity to start the intent from.
	 * @param intent		Intent to start.
	 * @param requestCode	Request Code to identify request.
	 * @param callback		Callback method.
	 */
	public static void launchForResult(Activity activity, Activity fragment, Intent intent, int requestCode, LaunchCallback callback) {
		launchForResult(activity, fragment, intent, requestCode, null, callback);
	}
	
	/**
	 * Start given intent for result.
	 * @param activity		Activity context.
	 * @param fragment		Activity to start the intent from.
	 * @param intent		Intent to start.
	 * @param requestCode	Request Code to identify request.
	 * @param options		Options
	 * @param callback		Callback method.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void launchForResult(Activity activity, Activity fragment, Intent intent, int requestCode, Bundle options, LaunchCallback callback) {
		if (shouldSkipChooser(activity, intent) != true) {
			LaunchRequest request = LaunchRequest.show(activity, intent);
			request.setCallback(callback);		
		} else {
			callback.onIntentChosen(intent);
		}
	}
	
	/**
	 * Start given intent for result.
	 * @param activity		Activity context.
	 * @param fragment		Fragment to start Intent in.
	 * @param intent		Intent to start.
	 * @param requestCode	Request Code to identify request.
	 * @param callback		Callback method.
	 */
	public static void launchFromFragment(Activity activity, Fragment fragment, Intent intent, int requestCode, LaunchCallback callback) {
		launchFromFragment(activity, fragment, intent, requestCode, null, callback);
	}
	
	/**
	 * Start given intent for result.
	 * @param activity		Activity context.
	 * @param fragment		Fragment to start Intent in.
	 * @param intent		Intent to start.
	 * @param requestCode	Request Code to identify request.
	 * @param options		Options
	 * @param callback		Callback method.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void launchFromFragment(Activity activity, Fragment fragment, Intent intent, int requestCode, Bundle options, LaunchCallback callback) {
		if (shouldSkipChooser(activity, intent) != true) {
			LaunchRequest request = LaunchRequest.show(activity, intent);
			request.setCallback(callback);			
		} else {
			callback.onIntentChosen(intent);
		}
	}
	
	/**
	 * Launch given intent with a request code.
	 * @param activity		Activity context.
	 * @param intent		Intent to launch.
	 * @param requestCode 	Request Code to identify request.
	 * @param callback		Callback method.
	 */
	public static void launchWithRequestCode(Activity activity, Intent intent, int requestCode, LaunchCallback callback) {
		if (shouldSkipChooser(activity, intent) != true) {
			LaunchRequest request = LaunchRequest.show(activity, intent);
			request.setCallback(callback);
		} else {
			callback.onIntentChosen(intent);
		}
	}

	/**
	 * Checks for intent conditions for showing chooser dialog
	 */
	private static boolean shouldSkipChooser(Activity activity, Intent intent) {
		
		// Rule: a chooser-style intent, meaning EXTRA_INTENT holds an Intent and
		// EXTRA_INITIAL_INTENTS is non-empty, always shows the chooser. This holds however many
		// activities the query finds.
		Parcelable parcelableExtra = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (null != parcelableExtra && parcelableExtra instanceof Intent) {	
			Parcelable[] initialIntents = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
			if (initialIntents != null && initialIntents.length > 0) {
				return false;
			}
		}
				
		// Returns true, which skips the chooser, when the query gives null, no matches or exactly
		// one. With zero matches the callback still receives the intent.
		List<ResolveInfo> matchingActivities = LaunchRequest.queryActivities(activity, intent);
		return (null == matchingActivities || matchingActivities.size() <= 1);
		
	}
}
