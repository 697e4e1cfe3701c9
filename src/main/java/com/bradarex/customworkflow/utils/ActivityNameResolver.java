package com.bradarex.customworkflow.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities through the activity lifecycle callbacks: it knows the simple
 * class name of the activity in front and tells its listeners when the app comes to the
 * foreground (the first activity starts) or goes to the background (the last one stops).
 */
public final class ActivityNameResolver implements Application.ActivityLifecycleCallbacks {

    /**
     * Told when the app as a whole changes between foreground and background.
     */
    public interface AppStateListener {
        void onForeground();

        void onBackground();
    }

    private static ActivityNameResolver instance;

    private final List<AppStateListener> listeners = new ArrayList<>();
    private int startedCount;
    private String currentActivityName;

    private ActivityNameResolver() {
    }

    /**
     * Synchronized so the callbacks are registered once; a second registration would count every
     * start twice. The application context outlives the caller's.
     */
    public static synchronized ActivityNameResolver getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityNameResolver();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public synchronized void registerListener(AppStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The simple class name of the resumed activity, or null while none is resumed.
     */
    public synchronized String getCurrentActivityName() {
        return currentActivityName;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from 0 to 1 reports foreground. A starts (0 to 1, event), B starts (1 to
        // 2), A stops (2 to 1, no event).
        if (startedCount++ == 0) {
            // Iterates a copy, so a listener may register another one during the callback.
            for (AppStateListener listener : copyListeners()) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives for an activity
        // started before registration.
        if (startedCount > 0 && --startedCount == 0) {
            for (AppStateListener listener : copyListeners()) {
                listener.onBackground();
            }
        }
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        currentActivityName = activity.getClass().getSimpleName();
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // Cleared only when the paused activity matches the recorded name, so a name already set
        // by a newly resumed activity stays.
        if (activity.getClass().getSimpleName().equals(currentActivityName)) {
            currentActivityName = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private synchronized List<AppStateListener> copyListeners() {
        return new ArrayList<>(listeners);
    }
}
