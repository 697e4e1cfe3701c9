/*
 * Auto-complete text field that can add the custom error attribute to its drawable state, so
 * state-list drawables can style it while the error flag is set. setViewAtError stores the flag
 * and, only when the value changes, asks for the drawable state to be rebuilt.
 * onCreateDrawableState then reserves one extra slot and merges the error attribute into it.
 */
package com.bradarex.customworkflow.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.pelvaro.workflows.R;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    private static final int[] ERROR_STATE_SET = {R.attr.state_error_view};
    private boolean errorState;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CustomAutoCompleteTextView(Context context, AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;
        if (errorState) {
            // The +1 reserves the slot that mergeDrawableStates fills; without it the merged state
            // would have no room.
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
}
