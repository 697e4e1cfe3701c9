/*
 * Edit text that can add either a submitted or an error attribute to its drawable state, for use
 * by state-list drawables. The two setters store their flag and rebuild the drawable state only
 * when the value changes. onCreateDrawableState adds at most one custom attribute each time it
 * runs.
 */
package com.bradarex.customworkflow.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelvaro.workflows.R;

public class CustomEditText extends EditText {

    private static final int[] ERROR_STATE_SET = {R.attr.state_error_view};
    private static final int[] SUBMITTED_STATE_SET = {R.attr.state_submitted};
    private boolean errorState;
    private boolean submittedState;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CustomEditText(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;
        // Place error states after submitted state
        if (submittedState) {
            // When both flags are set, only the submitted attribute is merged. Clearing the
            // submitted flag with setViewSubmittedState(false) lets the error attribute appear on
            // the next rebuild. One extra slot is enough because only one attribute is added.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, SUBMITTED_STATE_SET);
        } else if (errorState) {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, ERROR_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    public void setViewAtError(boolean isError) {
        if (this.errorState != isError) {
            this.errorState = isError;
            refreshDrawableState();
        }
    }

    /**
     * Calling with the current value does nothing, which avoids a needless rebuild of the drawable
     * state.
     */
    public void setViewSubmittedState(boolean submittedState) {
        if (this.submittedState != submittedState) {
            this.submittedState = submittedState;
            refreshDrawableState();
        }
    }
}
