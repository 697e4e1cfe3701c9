package com.bradarex.customworkflow.utils;

import android.text.TextUtils;

import java.util.Set;

/**
 * Joins the selected items of a check box field into one summary text.
 */
public final class SetJoiner {

    private SetJoiner() {
    }

    /**
     * The items separated by ", ", in the set's iteration order.
     */
    public static String join(Set<String> items) {
        // An empty set gives an empty string; pass an ordered set for a stable order.
        return TextUtils.join(", ", items);
    }
}
