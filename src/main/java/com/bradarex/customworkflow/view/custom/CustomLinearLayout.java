/*
 * Linear layout whose drawable state can carry any set of extra state attributes supplied by the
 * caller. setViewState stores the array and triggers a rebuild, and onCreateDrawableState reserves
 * room for each entry and merges them in.
 */
package com.bradarex.customworkflow.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    private int[] viewState;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public CustomLinearLayout(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;
        if (viewState != null) {
            // The space reserved grows with the array, e.g. a two-entry array with extraSpace 0
            // reserves two slots for mergeDrawableStates.
            drawableState = super.onCreateDrawableState(viewState.length + extraSpace);
            mergeDrawableStates(drawableState, viewState);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    public void setViewState(int[] newViewState) {
        // The check compares array references, not contents: changing the stored array in place
        // and passing it again does not refresh. Passing null removes the extra states.
        if (this.viewState != newViewState) {
            this.viewState = newViewState;
            refreshDrawableState();
        }
    }
}
