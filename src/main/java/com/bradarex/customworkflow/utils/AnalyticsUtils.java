package com.bradarex.customworkflow.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.config.MdxPolicyConfig;

/**
 * Sends events and user properties to Firebase Analytics only while analytics is enabled in
 * MdxPolicyConfig.
 */
public class AnalyticsUtils {

    public static void logEvent(String message, Bundle bundle){
        // Checks the setting on every call, so toggling it takes effect without a restart.
        if(MdxPolicyConfig.isGoogleAnalyticsEnabled(SecureForm.getAppContext())) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SecureForm.getAppContext());
            firebaseAnalytics.logEvent(message, bundle);
        }
    }

    public static void setUserProperty(String key, String value){
        if(MdxPolicyConfig.isGoogleAnalyticsEnabled(SecureForm.getAppContext())) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SecureForm.getAppContext());
            firebaseAnalytics.setUserProperty(key, value);
        }
    }
    /**
     * Passes the current MdxPolicyConfig setting on to Firebase, so collection stops as well as the
     * logging calls.
     */
    public static void setCollectionEnabled(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(MdxPolicyConfig.isGoogleAnalyticsEnabled(context));
    }
}
