/*
 * Relative layout that can add the custom error attribute to its drawable state, so backgrounds
 * and children that use state lists can show an error look. setViewAtError rebuilds the drawable
 * state only when the flag changes.
 */
package com.bradarex.customworkflow.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelvaro.workflows.R;

public class CustomRelativeLayout extends RelativeLayout {

    private static final int[] ERROR_STATE_SET = {R.attr.state_error_view};
    private boolean errorState;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public CustomRelativeLayout(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;
        if (errorState) {
            // One extra slot is reserved for the single error attribute that mergeDrawableStates
            // adds.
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
