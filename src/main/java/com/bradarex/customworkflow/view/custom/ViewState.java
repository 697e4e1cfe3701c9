package com.bradarex.customworkflow.view.custom;

import com.pelvaro.workflows.R;

/**
 * Drawable state sets that the field views hand to {@link CustomLinearLayout#setViewState(int[])}:
 * plain, focused, in error, and in error while focused.
 */
public final class ViewState {

    /**
     * Empty: no state attribute, so only the default items of a state list match it.
     */
    public static final int[] NORMAL = {};
    public static final int[] FOCUSED = {android.R.attr.state_focused};
    public static final int[] ERROR = {R.attr.state_error_view};
    /**
     * A state-list item that requires both attributes matches only this set.
     */
    public static final int[] ERROR_FOCUSED = {R.attr.state_error_view, android.R.attr.state_focused};

    private ViewState() {
    }
}
