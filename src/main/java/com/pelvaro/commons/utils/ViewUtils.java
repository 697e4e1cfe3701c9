package com.pelvaro.commons.utils;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Typed view lookups and keyboard helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** The view with the given id under parent, typed as the caller expects; null if absent. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        // The cast is unchecked. A wrong T fails with ClassCastException where the caller assigns
        // the result, not here; a missing view stays null.
        return (T) parent.findViewById(id);
    }

    /** The view with the given id in the activity's content, typed as the caller expects. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        // Same unchecked cast: the caller's declared type is not verified here.
        return (T) activity.findViewById(id);
    }

    /** The view with the given id in the activity's content. */
    public static View findViewInActivity(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The view with the given id under parent. */
    public static View findViewById(View parent, int id) {
        return parent.findViewById(id);
    }

    /** Hides the soft keyboard shown for the view's window. */
    public static void hideKeyboard(InputMethodManager inputMethodManager, View view) {
        // A null manager or view does nothing, so callers need not check either one first.
        if (inputMethodManager != null && view != null) {
            // Flags 0 asks for the keyboard to be hidden however it was shown.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
