/*
 * Shows one phone-number form field as an editable text input, loads its saved text value
 * formatted for display, and turns the current input into a save result for the form controller.
 * The constructor inflates the layout and runs setupViews, which binds the field, adds the
 * formatting and validation watchers unless the form is submitted, and applies the form mode. In
 * error mode each edit re-validates the field and reports the result to the controller under the
 * field's id. saveData and compareContent compare the stripped input with the server value to
 * decide what to send. The typed text survives recreation through this view's own saved state
 * rather than through its child views.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.bradarex.customworkflow.utils.PhoneNumberFormatter;
import com.bradarex.customworkflow.view.custom.CustomEditText;
import com.bradarex.customworkflow.view.custom.CustomScrollview;

import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.PhoneNumberField;
import io.swagger.client.model.TextData;

public class PhoneNumberFieldView extends CustomFormFieldView {
    private CustomEditText phoneInput;
    private TextView noValueView;
    private TextView errorView;

    private TextData data;
    private PhoneNumberField field;

    /**
     * saveData overwrites this, so the text watcher's error-mode check follows the mode of the
     * latest save, not only the mode given at construction.
     */
    private FormMode mode;
    private Context context;
    private ControllerListener controller;

    private CustomScrollview scrollView;

    public PhoneNumberFieldView(Context context, CustomFieldBase fieldData, FormMode mode,
                                ViewGroup parentView, final ControllerListener controller) {
        super(context);
        // Both casts throw ClassCastException if the field model is not a PhoneNumberField or its
        // data is not TextData.
        field = (PhoneNumberField) fieldData.getField();
        data = (TextData) fieldData.getDataBase().getData();
        this.mode = mode;
        this.context = context;
        this.controller = controller;

        scrollView = findScrollView(parentView);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view puts the layout's children under it, so setupViews can look them
        // up by id right away.
        inflater.inflate(R.layout.phonenumber_field_view, this, true);
        setupViews(field, data, this.mode);
    }

    private void setupViews(PhoneNumberField fieldData, TextData saveContent, FormMode mode) {
        phoneInput = ViewUtils.findView(this, R.id.phonenumber_field_input);
        errorView = ViewUtils.findView(this, R.id.field_error_message_view);
        noValueView = ViewUtils.findView(this, R.id.phonenumber_field_no_value_submitted);

        // Without a field model the input stays empty and unbound, but the watchers and mode
        // handling below still run.
        if (fieldData != null) {
            String fieldValue;
            if (saveContent != null && saveContent.getValue() != null) {
                fieldValue = saveContent.getValue();
            } else {
                fieldValue = "";
            }

            // A missing value is shown as formatted empty text. The text is set before any watcher
            // is attached, so loading it neither re-runs the formatting watcher nor triggers
            // validation.
            phoneInput.setText(PhoneNumberFormatter.formatPhoneNumberForDisplay(fieldValue));

            bindField(context, this, fieldData);
        }

        // A submitted form is read-only, so no formatting or validation listeners are added.
        if (mode != FormMode.SUBMITTED) {
            phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            phoneInput.addTextChangedListener(textWatcher);
        }

        // handleMode returns true only in ERROR_MODE when a required field is empty, and this call
        // shows or hides the required warning to match.
        showError(handleMode(mode));
    }

    /**
     * Only onTextChanged acts. In ERROR_MODE every edit re-validates, reports the error flag to
     * the controller under the field id and refreshes the warning. In other modes typing does not
     * validate.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mode == FormMode.ERROR_MODE) {
                Boolean getError = validate();
                controller.setOption(field.getId(), getError);
                showError(getError);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void scrollIntoView() {
        // Scrolls the container to this view's top offset within its parent, then focuses the
        // input.
        scrollView.scrollTo(0, getTop());
        phoneInput.requestFocus();
    }

    /**
     * A required field is in error when the input is empty after trimming, so whitespace-only text
     * such as "  " counts as empty. The flag drives both the input's error styling and the warning
     * text. Unlike the watcher, this does not notify the controller itself.
     */
    private Boolean validate() {
        Boolean isError = false;

        if (field.getIsRequired() && TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            isError = true;
        }

        phoneInput.setViewAtError(isError);
        showError(isError);
        return isError;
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
        // The mode is stored first so that later text changes use it, and the comparison runs
        // before handleMode can restyle anything.
        mode = formMode;
        ContentChangeState state = compareContent(dataFromServer);

        // A timer-driven save skips handleMode, so an autosave changes neither the error display
        // nor the submitted look.
        if (saveMode != FormSaveMode.SAVE_ON_TIMER) {
            handleMode(formMode);
        }
        String fieldValue = "";

        TextData fieldData = null;
        // Whitespace-only input leaves fieldValue as "". Otherwise the untrimmed text is kept.
        if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            fieldValue = phoneInput.getText().toString();
        }

        // Only CONTENT_CHANGED builds a payload, holding the stripped number.
        // CONTENT_CHANGED_AND_EMPTY and the unchanged states return null data, and the state lets
        // the caller tell them apart.
        if (state == ContentChangeState.CONTENT_CHANGED) {
            fieldData = new TextData();
            fieldData.setValue(PhoneNumberFormatter.stripPhoneNumber(fieldValue));
            fieldData.setFieldId(field.getId());
        }

        Boolean error = false;

        // The error flag is computed here independently of handleMode, so it is returned for timer
        // saves too.
        if (field.getIsRequired() && TextUtils.isEmpty(fieldValue)) {
            error = true;
        }

        return new CustomSaveResult(error, fieldData, state);
    }

    @Override
    public void handleResult(CustomDataBase input, FormMode mode, Bundle result) {

    }

    /**
     * Decision table: no server value and empty input gives CONTENT_NOT_CHANGED_AND_EMPTY. A
     * server value with the input cleared gives CONTENT_CHANGED_AND_EMPTY. Input text with no
     * server value gives CONTENT_CHANGED. When both exist, an equal string comparison gives
     * CONTENT_NOT_CHANGED and any difference gives CONTENT_CHANGED.
     */
    public ContentChangeState compareContent(Data savedContent) {
        ContentChangeState changeState;

        String newFieldValText = null;
        if (savedContent != null) {
            // The cast expects TextData from the server. A null value is treated the same as no
            // saved value.
            newFieldValText = ((TextData)savedContent).getValue();
        }

        String enteredText = "";
        if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            enteredText = phoneInput.getText().toString();
        }
        // saveData stores the stripped form, so the entered text is stripped the same way before
        // it is compared with the server value.
        String enteredStrippedText = PhoneNumberFormatter.stripPhoneNumber(enteredText);

        boolean hasValue = !TextUtils.isEmpty(newFieldValText);
        boolean hasText = !TextUtils.isEmpty(enteredStrippedText);


        if (!hasValue && !hasText) {
            changeState = ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
        } else if (hasValue && !hasText) {
            changeState = ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
        } else if (!hasValue) {
            changeState = ContentChangeState.CONTENT_CHANGED;
        } else if (newFieldValText.equals(enteredStrippedText)){
            changeState = ContentChangeState.CONTENT_NOT_CHANGED;
        } else {
            changeState = ContentChangeState.CONTENT_CHANGED;
        }

        return changeState;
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

    public void applySubmittedState() {
        // A filled input stays visible but becomes non-focusable and disabled. An empty input is
        // hidden and replaced by the no-value label.
        if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            phoneInput.setFocusable(false);
            phoneInput.setEnabled(false);
        } else {
            noValueView.setVisibility(View.VISIBLE);
            phoneInput.setVisibility(View.GONE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The displayed text is saved as is, including any formatting.
        return new PhoneNumberSavedState(superState, phoneInput.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable restoredState) {
        if (!(restoredState instanceof PhoneNumberSavedState)) {
            super.onRestoreInstanceState(restoredState);
            return;
        }
        PhoneNumberSavedState stateData = (PhoneNumberSavedState)restoredState;
        super.onRestoreInstanceState(stateData.getSuperState());
        // The restore goes through setText, so in a form that is not submitted the attached
        // watchers run on the restored text as they would on typing.
        phoneInput.setText(stateData.text);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state goes into the container. Child views such as the input save
        // nothing under their ids, so sibling phone fields that share the layout's ids do not
        // overwrite each other's entries. The text travels in PhoneNumberSavedState instead.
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
     * Carries the input text on top of the base view state. The string is written after the
     * superclass data and read back in the same order by the Parcel constructor, so the two must
     * stay in step.
     */
    private static class PhoneNumberSavedState extends BaseSavedState {
        private String text;

        public PhoneNumberSavedState(Parcel source) {
            super(source);

            text = source.readString();
        }

        public PhoneNumberSavedState(Parcelable superState, String text) {
            super(superState);
            this.text = text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(text);
        }

        /**
         * Rebuilds the saved state from a Parcel when the system restores the view hierarchy.
         */
        public static final Parcelable.Creator<PhoneNumberSavedState> CREATOR = new Parcelable.Creator<PhoneNumberSavedState>() {
            @Override
            public PhoneNumberSavedState createFromParcel(Parcel source) {
                return new PhoneNumberSavedState(source);
            }

            @Override
            public PhoneNumberSavedState[] newArray(int size) {
                return new PhoneNumberSavedState[size];
            }
        };
    }
}
