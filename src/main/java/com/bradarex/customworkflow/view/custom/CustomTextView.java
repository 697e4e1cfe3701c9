/*
 * Text view that can add the custom error attribute to its drawable state for state-list styling.
 * setViewAtError stores the flag and, only when the value changes, rebuilds the drawable state.
 */
package com.bradarex.customworkflow.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvaro.workflows.R;

public class CustomTextView extends TextView {

    private static final int[] ERROR_STATE_SET = {R.attr.state_error_view};
    private boolean errorState;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;
        if (errorState) {
            // The extra slot holds the error attribute that mergeDrawableStates copies in.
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
