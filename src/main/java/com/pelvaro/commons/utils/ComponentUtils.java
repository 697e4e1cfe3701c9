package com.pelvaro.commons.utils;

import android.app.Activity;
import android.content.ComponentName;

/**
 * Component name helpers.
 */
public final class ComponentUtils {

    private ComponentUtils() {
    }

    /** The activity's own component name. */
    public static ComponentName getActivityComponent(Activity activity) {
        // Uses the runtime class, so a subclassed activity gives the subclass's component name.
        return new ComponentName(activity, activity.getClass());
    }
}
