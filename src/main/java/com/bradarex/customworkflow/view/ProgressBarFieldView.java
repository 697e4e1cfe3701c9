/*
 * Shows one progress form field as a seek bar, with a floating bubble while dragging and a
 * percentage label beside the thumb afterwards. It loads the saved number as the starting progress
 * and turns the current progress into a save result. The constructor inflates the layout and runs
 * initViews, which binds the field, reads dimensions and the saved value in setupProgress,
 * attaches this view as the seek bar listener unless the form is submitted, and applies the mode.
 * Many layout updates are posted so they run later on the UI thread, when thumb bounds and label
 * sizes are available. hasValue records whether a value exists and drives validation,
 * compareContent and the submitted look.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.view.custom.CustomLinearLayout;
import com.bradarex.customworkflow.view.custom.CustomScrollview;
import com.bradarex.customworkflow.view.custom.ViewState;

import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.NumberData;
import io.swagger.client.model.ProgressField;
import io.swagger.client.model.ProgressFieldConfig;

import java.util.Locale;

public class ProgressBarFieldView extends CustomFormFieldView implements SeekBar.OnSeekBarChangeListener {
    private static final Logger LOGGER = Logger.forClass(ProgressBarFieldView.class);
    private static final String TAG = ProgressBarFieldView.class.getSimpleName();
    /**
     * fieldId and required are copied from the field model in setupProgress. They stay null and
     * false if that model is missing, and validate reports to the controller under fieldId.
     */
    private String fieldId;
    private boolean required = false;
    /**
     * Becomes true from a saved value or from any progress callback, and nothing here resets it.
     * While it is false the field counts as empty whatever the thumb shows.
     */
    private boolean hasValue = false;

    private CustomLinearLayout hintParent;
    private TextView hintView;
    private SeekBar seekBar;
    private TextView percentageView;
    private TextView bubbleView;
    private TextView noValueView;
    private TextView errorView;
    /**
     * Read once from the inflated seek bar and used as the divisor when placing the bubble.
     */
    private int maxProgress;
    private int bubbleBottomMargin;
    private int incrementValue;
    /**
     * Gap from the thumb centre to the percentage label's left margin when the label sits left of
     * the thumb: label width plus thumb width plus the left gap.
     */
    private int percentageMinLeft;
    private int percentageRightMargin;

    /**
     * Filled by posted runnables. The update methods fetch the params again if they are still null
     * when an update runs.
     */
    private RelativeLayout.LayoutParams bubbleParams;
    private LinearLayout.LayoutParams percentageParams;
    private ProgressField field;
    private NumberData data;

    private FormMode formMode;
    private Context context;
    private ControllerListener controller;

    private CustomScrollview scrollView;

    public ProgressBarFieldView(Context context, CustomFieldBase fieldData, FormMode mode, ViewGroup parentView, ControllerListener controller) {
        super(context);
        this.field = (ProgressField) fieldData.getField();
        this.data = (NumberData) fieldData.getDataBase().getData();
        this.formMode = mode;
        this.context = context;
        this.controller = controller;

        scrollView = findScrollView(parentView);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.progress_bar_field_view, this, true);

        initViews();
    }

    private void initViews() {
        seekBar = ViewUtils.findView(this, R.id.progress_field_seek_bar);
        // The maximum is taken from the layout before anything sets progress.
        maxProgress = seekBar.getMax();
        bubbleView = ViewUtils.findView(this, R.id.seekbar_bubble);
        errorView = ViewUtils.findView(this, R.id.field_error_message_view);
        noValueView = ViewUtils.findView(this, R.id.progress_field_no_value_submitted);
        percentageView = ViewUtils.findView(this, R.id.seek_bar_percentage_view);

        hintParent = ViewUtils.findView(this, R.id.progress_bar_hint_parent);
        hintView = ViewUtils.findView(this, R.id.progress_bar_hint);

        bindField(context, this, field);
        setupProgress();

        // attach seekBar change listener
        if (formMode != FormMode.SUBMITTED) {
            attachSeekBarListener();
        }

        // In ERROR_MODE this validates at once and reports to the controller. In SUBMITTED it
        // switches to the read-only or the no-value look.
        handleMode(formMode);
    }

    private void setupProgress() {
        // Dimensions are rounded to whole pixels for the margin arithmetic below.
        bubbleBottomMargin = Math.round(context.getResources().getDimension(R.dimen.progress_bar_bubble_bottom_margin));
        bubbleView.post(new Runnable() {
            @Override
            public void run() {
                bubbleParams = (RelativeLayout.LayoutParams) bubbleView.getLayoutParams();
            }
        });

        int percentageWidth = Math.round(context.getResources().getDimension(R.dimen.progressbar_percentage_view_width));
        int percentageRight = Math.round(context.getResources().getDimension(R.dimen.progress_bar_percentage_view_right_margin_from_thumb));
        int percentageLeft = Math.round(context.getResources().getDimension(R.dimen.progress_bar_percentage_view_left_margin_from_thumb));
        int thumbWidth = Math.round(context.getResources().getDimension(R.dimen.progress_bar_thumb_width));

        percentageView.post(new Runnable() {
            @Override
            public void run() {
                percentageParams = (LinearLayout.LayoutParams) percentageView.getLayoutParams();
            }
        });
        // For example, a label width of 60, a thumb of 20 and a gap of 8 give 88.
        percentageMinLeft = percentageWidth + thumbWidth + percentageLeft;
        percentageRightMargin = percentageRight;

        if (field != null) {
            required = field.getIsRequired();
            fieldId = field.getId();
            Double savedData = null;
            if (data != null && data.getValue() != null) {
                savedData = data.getValue();
            }

            // A saved value marks the field as filled, hides the hint, sets the progress and
            // places the percentage label beside the thumb once the thumb's bounds are known.
            if (savedData != null) {
                hasValue = true;
                hintView.post(new Runnable() {
                    @Override
                    public void run() {
                        hintView.setVisibility(View.GONE);
                    }
                });
                // intValue truncates, so a saved 72.9 shows as 72.
                final int tempProgress = savedData.intValue();
                // The listener is attached only after setupProgress returns, so this call skips
                // onProgressChanged and the increment snapping.
                seekBar.setProgress(tempProgress);
                percentageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The thumb bounds are read inside the posted runnable, after the progress
                        // above has been applied.
                        int left = seekBar.getThumb().getBounds().centerX();
                        updatePercentage(tempProgress, left);
                        percentageView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Without a saved value the progress is reset to 0 on a later UI-thread pass, and
                // hasValue stays false here.
                percentageView.post(new Runnable() {
                    @Override
                    public void run() {
                        seekBar.setProgress(0);
                        percentageView.invalidate();
                    }
                });
            }
            ProgressFieldConfig fieldConfig = field.getConfig();
            if (fieldConfig != null) {
                // incrementValue stays 0 when config is missing, and onProgressChanged then skips
                // snapping.
                incrementValue = fieldConfig.getIncrementValue();
            } else {
                LOGGER.error(TAG, "ProgressBar field config is null.");
            }
        } else {
            LOGGER.error(TAG, "progress bar field serialised object is null.");
        }
    }

    private void attachSeekBarListener() {
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Only ERROR_MODE and SUBMITTED act. Any other mode returns false and leaves the view
     * unchanged.
     */
    private Boolean handleMode(FormMode formMode) {
        Boolean isError = false;
        switch (formMode) {
            case ERROR_MODE:
                isError = validate();
                break;
            case SUBMITTED:
                applySubmittedState();
                break;
        }

        return isError;
    }

    /**
     * Every call reports the flag to the controller and sets the hint container to the ERROR or
     * NORMAL state, alongside the warning text.
     */
    private Boolean validate() {
        Boolean isError = false;

        // A value of 0 still counts once a progress callback has set hasValue.
        if (required && !hasValue) {
            isError = true;
        }

        controller.setOption(fieldId, isError);
        if (isError) {
            hintParent.setViewState(ViewState.ERROR);
        } else {
            hintParent.setViewState(ViewState.NORMAL);
        }
        showError(isError);
        return isError;
    }

    public void applySubmittedState() {
        // With a value, the bar stays visible but disabled, with the submitted thumb drawable and
        // no thumb offset. The progress drawable's alpha is set to 255, fully opaque, on a later
        // UI pass. Without a value, every bar-related view is hidden and only the no-value label
        // shows.
        if (hasValue) {
            seekBar.setEnabled(false);
            seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.progress_submitted_thumb));
            seekBar.setThumbOffset(0);
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    seekBar.getProgressDrawable().setAlpha(255);
                }
            });
        } else {
            seekBar.setVisibility(View.GONE);
            percentageView.setVisibility(View.GONE);
            bubbleView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            hintParent.setVisibility(View.GONE);
            noValueView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hiding clears the text and uses GONE, so the warning takes up no space.
     */
    private void showError(Boolean show) {
        if (show) {
            errorView.setText(context.getString(R.string.warning_required));
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public CustomSaveResult saveData(Data dataFromServer, FormMode formMode, FormSaveMode saveMode) {
        // Stored so that onStopTrackingTouch applies the mode of the latest save.
        this.formMode = formMode;
        ContentChangeState state = compareContent(dataFromServer);

        // A timer-driven save skips handleMode, so an autosave leaves the error and submitted
        // display untouched.
        if (saveMode != FormSaveMode.SAVE_ON_TIMER) {
            handleMode(formMode);
        }

        NumberData fieldData = null;
        // The whole-number progress becomes the saved double, so 35 is stored as 35.0.
        int progress = seekBar.getProgress();

        // Only CONTENT_CHANGED builds a payload. The other states return null data along with the
        // state.
        if (state == ContentChangeState.CONTENT_CHANGED) {
            fieldData = new NumberData();
            fieldData.setValue((double) progress);
            fieldData.setFieldId(field.getId());
        }

        Boolean error = false;

        // Applies the same rule as validate, but reads the flag straight from the field model.
        if (field.getIsRequired() && !hasValue) {
            error = true;
        }

        return new CustomSaveResult(error, fieldData, state);
    }

    @Override
    public void scrollIntoView() {
        // Posted so the smooth scroll uses positions after any pending layout. The hint container
        // then takes focus.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, getTop());
                hintParent.requestFocus();
            }
        });
    }

    @Override
    public void handleResult(CustomDataBase input, FormMode mode, Bundle result) {

    }

    /**
     * The result depends first on hasValue, not on the server data. Without a value the result is
     * CONTENT_NOT_CHANGED_AND_EMPTY even if the server holds a number. With a value, the server
     * number is truncated to an int and compared with the progress, so server 40.7 against
     * progress 40 gives CONTENT_NOT_CHANGED.
     */
    public ContentChangeState compareContent(Data savedContent) {
        ContentChangeState changeState;

        Double newFieldValProgress = null;

        if (savedContent != null) {
            newFieldValProgress = ((NumberData)savedContent).getValue();
        }

        int enteredProgress = seekBar.getProgress();
        // -1 stands for no server value. Against progress counted from 0, a filled field with
        // nothing on the server always gives CONTENT_CHANGED.
        int newFieldProgress = -1;
        if (newFieldValProgress != null) {
            newFieldProgress = newFieldValProgress.intValue();
        }

        if (hasValue) {
            if (newFieldProgress == enteredProgress) {
                changeState = ContentChangeState.CONTENT_NOT_CHANGED;
            } else {
                changeState = ContentChangeState.CONTENT_CHANGED;
            }
        } else {
            changeState = ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
        }
        return changeState;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any progress callback marks the field as filled and hides the hint, whether or not the
        // user made the change.
        hasValue = true;
        hintView.setVisibility(View.GONE);

        // SeekBar progress should be factored by increment value defined in progress field config
        if (incrementValue > 0) {
            // For example, an increment of 5 and a raw progress of 37 give 37 / 5 = 7 by integer
            // division, times 5 = 35. An increment of 1 leaves progress unchanged.
            progress = (progress / incrementValue) * incrementValue;
        }

        // Writes the snapped value back so the thumb lands on the step.
        this.seekBar.setProgress(progress);

        // Both labels are placed relative to this thumb-centre x coordinate.
        int playedThumbX = seekBar.getThumb().getBounds().centerX();
        updateBubble(progress, playedThumbX);
        updatePercentage(progress, playedThumbX);
    }

    private void updateBubble(final int progress, final int playedThumbX) {
        // Shifts the bubble left by a share of its own width that grows with progress. With width
        // 80, progress 50 and max 100 the offset is 40, which centres the bubble over the thumb.
        // At 0 its left edge meets the thumb, and at max its right edge does.
        final int bubbleOffset = bubbleView.getWidth() * progress / maxProgress;
        bubbleView.post(new Runnable() {
            @Override
            public void run() {
                if (bubbleParams == null) {
                    bubbleParams = (RelativeLayout.LayoutParams) bubbleView.getLayoutParams();
                }

                // The left margin sets the position, and the bottom margin keeps the fixed gap
                // from the bar.
                bubbleParams.setMargins(playedThumbX - bubbleOffset, 0, 0, bubbleBottomMargin);
                bubbleView.setLayoutParams(bubbleParams);
                // Formats with the default locale and a literal percent sign, so progress 35 reads
                // "35%".
                bubbleView.setText(String.format(Locale.getDefault(), "%d%%", progress));
            }
        });
    }

    private void updatePercentage(final int progress, final int playedThumbX) {
        // Below 50 the label sits right of the thumb, at thumbX minus the right-margin dimension.
        // From 50 up it moves left of the thumb, so a thumb at 300 with percentageMinLeft 88 gives
        // a left margin of 212.
        final int percentageOffset = progress < 50 ?
                playedThumbX - percentageRightMargin : playedThumbX - percentageMinLeft;

        percentageView.post(new Runnable() {
            @Override
            public void run() {
                if (percentageParams == null) {
                    percentageParams = (LinearLayout.LayoutParams) percentageView.getLayoutParams();
                }
                // Keeps the existing top margin, replaces the left margin, and sets the right and
                // bottom margins to zero.
                percentageParams.setMargins(percentageOffset, percentageParams.topMargin, 0, 0);
                percentageView.setLayoutParams(percentageParams);
                percentageView.setText(String.format(Locale.getDefault(), "%d%%", progress));
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, only the bubble shows.
        bubbleView.setVisibility(View.VISIBLE);
        percentageView.setVisibility(View.GONE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // INVISIBLE keeps the bubble's space in the layout. Re-running handleMode on release means
        // that in error mode the new value is validated and reported.
        bubbleView.setVisibility(View.INVISIBLE);
        percentageView.setVisibility(View.VISIBLE);
        handleMode(formMode);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Saves only the current progress alongside the base view state.
        return new ProgressBarSavedState(superState, seekBar.getProgress());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable restoredState) {
        if (!(restoredState instanceof ProgressBarSavedState)) {
            super.onRestoreInstanceState(restoredState);
            return;
        }
        final ProgressBarSavedState stateData = (ProgressBarSavedState)restoredState;
        super.onRestoreInstanceState(stateData.getSuperState());
        if (seekBar != null) {
            // The progress is set on a later UI-thread pass rather than at once. When the listener
            // is attached, it goes through onProgressChanged like any other change.
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    seekBar.setProgress(stateData.progress);
                }
            });
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state goes into the container, so sibling progress fields that
        // share the layout's child ids do not overwrite each other's entries.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restores only this view's own entry, matching the freeze above.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    public void setAutomationParams(Field inputFieldData) {
        if (AppUtils.isInternalBuild()) {
            if (inputFieldData.getName() != null) {
                inputFieldData.getName();
            }
        }
    }

    /**
     * Carries the progress on top of the base state. The int is written after the superclass data
     * and read back in the same order by the Parcel constructor.
     */
    private static class ProgressBarSavedState extends BaseSavedState {
        private int progress;

        public ProgressBarSavedState(Parcel source) {
            super(source);
            progress = source.readInt();

        }

        public ProgressBarSavedState(Parcelable superState, int progress) {
            super(superState);
            this.progress = progress;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
        }

        /**
         * Rebuilds the saved state from a Parcel when the system restores the view hierarchy.
         */
        public static final Parcelable.Creator<ProgressBarSavedState> CREATOR = new Parcelable.Creator<ProgressBarSavedState>() {
            @Override
            public ProgressBarSavedState createFromParcel(Parcel source) {
                return new ProgressBarSavedState(source);
            }

            @Override
            public ProgressBarSavedState[] newArray(int size) {
                return new ProgressBarSavedState[size];
            }
        };
    }
}
