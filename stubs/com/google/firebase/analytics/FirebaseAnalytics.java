package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Firebase Analytics (the served builds are AndroidX-only and the analytics service
 * can't be reached): one instance per process that keeps the collection switch and drops events
 * while collection is off. Nothing is sent anywhere.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        // Kept nowhere: there is no analytics service to send it to.
    }

    /**
     * Dropped even with collection on; Firebase would record it.
     */
    public void logEvent(String name, Bundle params) {
        // Events are dropped: there is no analytics service to send them to.
    }
}
