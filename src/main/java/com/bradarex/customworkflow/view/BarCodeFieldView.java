/*
 * Shows one barcode form field as a text input that the user can type into or fill by scanning.
 * Tapping the field's container asks the controller for camera permission, and both the permission
 * answer and the scan result come back through handleResult, which first launches the scanner and
 * then writes the scanned text. In error mode, edits and focus changes re-run the required check
 * and repaint the container's state. saveData compares the input with the stored TextData to
 * report how the content changed. The text survives view recreation through its own SavedState
 * rather than through the child views' state.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.config.MdxPolicyConfig;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.PermissionType;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.view.custom.CustomEditText;
import com.bradarex.customworkflow.view.custom.CustomLinearLayout;
import com.bradarex.customworkflow.view.custom.CustomScrollview;
import com.bradarex.customworkflow.view.custom.ViewState;

import io.swagger.client.model.BarCodeField;
import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.TextData;

/**
 * bar code field view
 */
public class BarCodeFieldView extends CustomFormFieldView {

    /**
     * The schema and stored value this view was built from; data may be null when no value exists,
     * and bindField then starts with an empty input.
     */
    private BarCodeField field;
    private TextData data;
    private Context context;
    /**
     * Shared with the listeners: only ERROR_MODE turns on live validation in the text watcher and
     * the focus listener, and saveData overwrites it with the mode it is given.
     */
    private FormMode formMode = FormMode.PROGRESS;
    private ControllerListener controller;
    private CustomLinearLayout parentLayout;
    private TextView noValueView;
    private TextView errorMessageView;
    private CustomEditText textInput;
    private CustomScrollview scrollView;
    /**
     * Marks which request is outstanding so handleResult knows how to read the next result Bundle;
     * each is reset to null once its result is handled.
     */
    private ActivityType pendingActivity;
    private PermissionType pendingPermission;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Example: a required field in ERROR_MODE whose text the user clears;
            // validateRequiredField returns true, the controller is told the field has an error,
            // the warning text shows, and the container gets ERROR or ERROR_FOCUSED.
            if (formMode == FormMode.ERROR_MODE) {
                Boolean hasError = validateRequiredField();
                controller.setOption(field.getId(), hasError);
                showErrorMessage(hasError);
                updateFocusState(hasError, textInput.hasFocus());
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Null or empty text on a required field counts as an error here; unlike
            // validateRequiredField this does not trim, so text of only spaces gets the non-error
            // focus states.
            if (formMode == FormMode.ERROR_MODE
                    && field.getIsRequired()
                    && (textInput.getText() == null || TextUtils.isEmpty(textInput.getText().toString()))) {
                updateFocusState(true, hasFocus);
            } else {
                updateFocusState(false, hasFocus);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.barcode_field_parent:
                    // When the policy blocks the camera, the user only gets a toast and no
                    // permission request is made.
                    if (MdxPolicyConfig.isCameraDisabled(context)) {
                        Toast.makeText(context, R.string.mdx_camera_disabled, Toast.LENGTH_SHORT).show();
                    } else {
                        // Remembered before asking, so that handleResult treats the next callback
                        // as the camera permission answer.
                        pendingPermission = PermissionType.CAMERA;
                        controller.setPermission(field.getId(), pendingPermission);
                    }
                    break;

            }
        }
    };

    public BarCodeFieldView(Context context, CustomFieldBase customfield, FormMode mode, ViewGroup parent, ControllerListener controller) {
        super(context);

        field = (BarCodeField) customfield.getField();
        data = (TextData) customfield.getDataBase().getData();
        formMode = mode;
        this.context = context;
        this.controller = controller;

        // Resolved from the passed container before inflation; scrollIntoView uses it later.
        scrollView = findScrollView(parent);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout to this view, which lets the finds in bindField locate its children.
        layoutInflater.inflate(R.layout.barcode_field_view, this, true);

        bindField(field, data, formMode);
    }

    /**
     * The controller opens the scanner; its result returns through handleResult while this flag is
     * still set.
     */
    private void launchBarcodeScanner() {
        pendingActivity = ActivityType.BARCODE_ACTIVITY;
        controller.openActivity(field.getId(), pendingActivity, null);
    }

    private void bindField(final BarCodeField field, TextData data, FormMode mode) {

        textInput = ViewUtils.findView(this, R.id.barcode_field_input);
        errorMessageView = ViewUtils.findView(this, R.id.field_error_message_view);
        noValueView = ViewUtils.findView(this, R.id.barcode_field_no_value_submitted);
        parentLayout = ViewUtils.findView(this, R.id.barcode_field_parent);

        if (field != null) {
            // Calls the base-class overload, which fills the label, description, help marker, tag
            // and content description.
            bindField(context, this, field);

            // The initial text is set before the text watcher is added, so binding does not run
            // the error-mode check on it.
            textInput.setText(data != null && data.getValue() != null ? data.getValue() : "");
        }
        textInput.addTextChangedListener(textWatcher);
        textInput.setOnFocusChangeListener(focusListener);


        if (mode == FormMode.SUBMITTED) {
            parentLayout.setVisibility(GONE);
        }

        parentLayout.setOnClickListener(clickListener);

        // Runs the mode check once at bind time: ERROR_MODE validates and may show the warning,
        // and SUBMITTED switches to the read-only or no-value display.
        showErrorMessage(updateErrorForMode(mode));
    }

    /**
     * Returns true only for ERROR_MODE with a missing required value; SUBMITTED changes the
     * display but never reports an error.
     */
    private Boolean updateErrorForMode(FormMode mode) {
        // This will trigger a highlight of the widget if this is true
        Boolean hasError = false;
        switch (mode) {

            case ERROR_MODE:
                hasError = validateRequiredField();
                break;
            case SUBMITTED:
                showSubmittedState();
                break;
            default:
                break;

        }
        return hasError;
    }

    // Checks for required field validation (no input)
    private Boolean validateRequiredField() {
        // Text of only whitespace is treated as empty, and the container and input are repainted
        // as a side effect whichever way the check goes.
        Boolean hasError = false;
        if (field.getIsRequired()) {
            if (TextUtils.isEmpty(textInput.getText().toString().trim())) {

                hasError = true;
            }
        }
        textInput.setViewAtError(hasError);
        if (hasError) {
            parentLayout.setViewState(ViewState.ERROR);
        } else {
            parentLayout.setViewState(ViewState.NORMAL);
        }
        return hasError;
    }

    /**
     * Filled input is kept but made unfocusable and disabled; empty input is hidden and replaced
     * by the no-value label.
     */
    public void showSubmittedState() {

        if (!TextUtils.isEmpty(textInput.getText().toString().trim())) {
            textInput.setFocusable(false);
            textInput.setEnabled(false);
        } else {
            textInput.setVisibility(GONE);
            noValueView.setVisibility(VISIBLE);
        }
    }

    /**
     * The first argument means the field is in error, as returned by validateRequiredField; the
     * four combinations with focus pick the ERROR, ERROR_FOCUSED, FOCUSED or NORMAL state.
     */
    private void updateFocusState(Boolean validated, boolean hasFocus) {

        if (validated) {
            // Field is incorrect
            if (hasFocus) {
                parentLayout.setViewState(ViewState.ERROR_FOCUSED);
            } else {
                parentLayout.setViewState(ViewState.ERROR);
            }

        } else {
            //Field is correct
            if (hasFocus) {
                parentLayout.setViewState(ViewState.FOCUSED);
            } else {
                parentLayout.setViewState(ViewState.NORMAL);
            }
        }
    }

    private void showErrorMessage(Boolean hasError) {
        if (hasError) {
            errorMessageView.setText(context.getString(R.string.warning_required));
            errorMessageView.setVisibility(VISIBLE);
        } else {
            errorMessageView.setText("");
            errorMessageView.setVisibility(GONE);
        }
    }

    @Override
    public CustomSaveResult saveData(Data dataBase, FormMode mode, FormSaveMode saveMode) {
        // Storing the mode here means a save in ERROR_MODE also enables live validation for later
        // edits.
        this.formMode = mode;
        Boolean hasError = false;
        TextData content = null;

        ContentChangeState contentChange = getChangeType(dataBase);

        // Timer-driven saves leave the on-screen error state untouched; every other save mode
        // re-runs the mode check and updates the warning.
        if (saveMode != FormSaveMode.SAVE_ON_TIMER)
            showErrorMessage(updateErrorForMode(mode));

        // Input of only whitespace saves as the empty string; any other input is kept untrimmed.
        String textInputString = "";
        if (textInput != null) {
            if (!TextUtils.isEmpty(textInput.getText().toString().trim())) {
                textInputString = textInput.getText().toString();
            }
        }
        // A new TextData is built only for CONTENT_CHANGED; for CONTENT_CHANGED_AND_EMPTY and both
        // unchanged states the result carries null content along with the change state.
        if (contentChange == ContentChangeState.CONTENT_CHANGED) {
            content = new TextData();
            content.setValue(textInputString);
            content.setFieldId(field.getId());
        }
        // The returned error flag depends on the input alone, not on the mode, so a timer save
        // still reports a missing required value.
        if (field.getIsRequired()) {
            if (TextUtils.isEmpty(textInputString)) {
                hasError = true;
            }
        }

        return new CustomSaveResult(hasError, content, contentChange);
    }

    @Override
    public void setAutomationParams(Field field) {
        if (AppUtils.isInternalBuild()) {
            String name = field.getName();
            if (name != null) {
                field.getName();
            }
        }
    }

    @Override
    public void scrollIntoView() {
        final BarCodeFieldView self = this;
        // Posted to run later on the UI thread, after work already queued such as a pending layout
        // pass, so getTop reflects the laid-out position.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, self.getTop());
                textInput.requestFocus();
            }
        });
    }

    @Override
    public void handleResult(CustomDataBase customDataBase, FormMode mode, Bundle result) {

        // handle barcode result
        if (pendingActivity != null && pendingActivity == ActivityType.BARCODE_ACTIVITY) {
            // A null Bundle counts as not cancelled, but then no text is read, so the input stays
            // as it was.
            boolean resultCancelled = (result != null && result.getBoolean("isResultCancelled", false));
            if (!resultCancelled) {
                String intentDataUri = result != null ? result.getString("intentDataUri") : null;
                // An empty or absent scan value leaves the existing text unchanged; any other
                // value replaces it and fires the text watcher.
                if (intentDataUri != null && !intentDataUri.isEmpty()) {
                    textInput.setText(intentDataUri);
                }
            }
            pendingActivity = null;
        }

        // handle permission callback
        if (pendingPermission != null && pendingPermission == PermissionType.CAMERA) {

            boolean isPermitted = false;
            // Permission counts as granted only when that key holds true; a null Bundle or a
            // missing key is treated as denied, and the scanner is not opened.
            if (result != null && result.getBoolean("isPermissionReturned", false)) {
                isPermitted = true;
            }

            if (isPermitted) {
                launchBarcodeScanner();
            }

            pendingPermission = null;
        }

    }

    /**
     * Blank input counts as no input. For example, saved null with input "  " gives
     * CONTENT_NOT_CHANGED_AND_EMPTY, saved "123" with empty input gives CONTENT_CHANGED_AND_EMPTY,
     * and saved "123" with input "123 " gives CONTENT_CHANGED because non-blank text is compared
     * untrimmed.
     */
    public ContentChangeState getChangeType(Data originalData) {

        String savedText = null;
        if (originalData != null) {
            // The cast assumes the stored Data for this field is a TextData.
            savedText = ((TextData) originalData).getValue();
        }

        String editTextString = null;
        if (textInput != null) {
            if (!TextUtils.isEmpty(textInput.getText().toString().trim())) {
                editTextString = textInput.getText().toString();
            }
        }

        boolean hasSavedText = !TextUtils.isEmpty(savedText);
        boolean hasEditText = !TextUtils.isEmpty(editTextString);

        ContentChangeState change;
        if (!hasSavedText && !hasEditText) {
            change = ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
        } else if (hasSavedText && !hasEditText) {
            change = ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
        } else if (!hasSavedText) {
            change = ContentChangeState.CONTENT_CHANGED;
        } else if (savedText.equals(editTextString)) {
            change = ContentChangeState.CONTENT_NOT_CHANGED;
        } else {
            change = ContentChangeState.CONTENT_CHANGED;
        }
        return change;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Saves the raw input text, whitespace included, next to the superclass state.
        return new SavedState(super.onSaveInstanceState(), textInput.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Setting the text fires the text watcher, so in ERROR_MODE restoring also re-runs
        // validation.
        textInput.setText(ss.text);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state goes into the container; the children, including the input,
        // save nothing under their ids, and the text travels in SavedState instead.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Mirrors the save: only this view's entry is read back, so no child restore overrides the
        // restored text.
        dispatchThawSelfOnly(container);
    }

    /**
     * Carries the input text through a Parcel alongside the framework's view state.
     */
    private static class SavedState extends View.BaseSavedState {
        private String text;

        public SavedState(Parcelable superState, String text) {
            super(superState);
            this.text = text;
        }

        public SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: the superclass state first, then the
            // text.
            text = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.text);
        }

        /**
         * A static field on a nested class, found by the framework's static CREATOR lookup.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
