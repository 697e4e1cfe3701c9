/*
 * Radio button that adds the error attribute to its drawable state while setViewAtError(true) is
 * in effect.
 */
package com.bradarex.customworkflow.view.custom;

import android.content.Context;
import android.widget.RadioButton;

import com.pelvaro.workflows.R;

/**
 * One option of a single-choice (radio) field. Adds the error drawable state so styling can
 * react to setViewAtError.
 */
public class RadioChoiceView extends RadioButton {

    private static final int[] ERROR_STATE_SET = {R.attr.state_error_view};
    private boolean errorState;

    public RadioChoiceView(Context context) {
        super(context);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (!errorState) {
            return super.onCreateDrawableState(extraSpace);
        }
        // One extra slot is requested so the error attribute fits into the state array next to the
        // inherited states.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(drawableState, ERROR_STATE_SET);
        return drawableState;
    }

    public void setViewAtError(boolean isError) {
        // The drawable state is rebuilt only when the flag really changes, so repeated calls with
        // the same value do nothing.
        if (this.errorState != isError) {
            this.errorState = isError;
            refreshDrawableState();
        }
    }
}
