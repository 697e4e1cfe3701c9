/*
 * ViewSwitcher whose drawable state gains a custom error state while its flag is set, so
 * state-list drawables can style the error. setErrorStatus stores the flag and refreshes the
 * drawable state, which calls onCreateDrawableState again.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

import com.pelvaro.workflows.R;

/**
 * View switcher that exposes an error drawable state.
 * Use setErrorStatus() to set the error mode
 */
public class ErrorModeViewSwitcher extends ViewSwitcher {

    /**
     * Merged into the state set while in error; a selector must reference this attribute to react
     * to it.
     */
    private static final int[] ERROR_STATE_SET = {R.attr.state_error_view};
    private boolean errorStatus = false;

    public ErrorModeViewSwitcher(Context context) {
        super(context);
    }

    public ErrorModeViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setErrorStatus(boolean errorStatus) {
        this.errorStatus = errorStatus;
        refreshDrawableState();
    }

    public boolean getErrorStatus() {
        return this.errorStatus;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // With the flag set, extra slots are reserved and the error attribute is merged into them;
        // otherwise the plain state set is returned.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);

        if (errorStatus) {
            mergeDrawableStates(drawableState, ERROR_STATE_SET);
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }
}
