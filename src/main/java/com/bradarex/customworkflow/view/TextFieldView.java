/*
 * Shows a text form field whose input is either a single line or a scrollable multi-line area,
 * depending on the field's config. A required field is invalid when its input, after trimming, is
 * empty. In ERROR_MODE every text change revalidates and reports the result to the controller.
 * saveData compares the input with the stored data and builds new TextData only when they differ.
 * SUBMITTED mode makes the input read-only or swaps it for a no-value label. The typed text is
 * kept across view recreation through this view's own saved state instead of its children's.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.bradarex.customworkflow.view.custom.CustomEditText;
import com.bradarex.customworkflow.view.custom.CustomScrollview;

import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.TextData;
import io.swagger.client.model.TextField;

public class TextFieldView extends CustomFormFieldView implements View.OnClickListener, View.OnTouchListener {
    private CustomScrollview scrollView;

    private Context context;
    private ControllerListener controller;

    private TextData textData;

    private CustomEditText textInput;
    private TextField field;
    private FormMode formMode = FormMode.PROGRESS;

    private TextView errorMessageView;
    private TextView noValueView;

    /**
     * Only onTextChanged acts, and only in ERROR_MODE, so the error display follows the input live
     * once the form has been flagged.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (formMode == FormMode.ERROR_MODE) {
                Boolean showError = validate();
                // The controller is told here, since setErrorState in this class does not report
                // to it.
                controller.setOption(field.getId(), showError);
                setErrorState(showError);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public TextFieldView(Context context, CustomFieldBase fieldBase, FormMode mode,
                         ViewGroup parent, ControllerListener controllerListener) {
        super(context);

        field = (TextField) (fieldBase).getField();
        textData = (TextData) (fieldBase).getDataBase().getData();
        formMode = mode;
        this.context = context;
        this.controller = controllerListener;
        this.scrollView = findScrollView(parent);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.text_field_view, this, true);

        setupViews(field, textData, formMode);
    }

    /**
     * Whitespace-only input counts as empty: for a required field, an input of three spaces gives
     * true. The error is shown on the input and in the message view.
     */
    private Boolean validate() {
        boolean showError = false;
        if (field.getIsRequired()) {
            if (TextUtils.isEmpty(textInput.getText().toString().trim()))
                showError = true;
        }

        textInput.setViewAtError(showError);
        setErrorState(showError);
        return showError;
    }

    private void setErrorState(Boolean showError) {
        if (showError) {
            errorMessageView.setText(context.getString(R.string.warning_required));
            errorMessageView.setVisibility(View.VISIBLE);
        } else {
            errorMessageView.setText("");
            errorMessageView.setVisibility(View.GONE);
        }
    }

    private void setupViews(TextField textField, TextData data, FormMode mode) {
        textInput = ViewUtils.findView(this, R.id.text_field_input);
        errorMessageView = ViewUtils.findView(this, R.id.field_error_message_view);
        noValueView = ViewUtils.findView(this, R.id.text_field_no_value_submitted);

        if (null != textField) {
            setTextFieldConfigs(textField);
            // The text is set before the watcher is added, so filling in the stored value does not
            // trigger validation.
            textInput.setText((data != null && data.getValue() != null) ? data.getValue() : "");
            bindField(context, TextFieldView.this, textField);
        }

        textInput.addTextChangedListener(textWatcher);
        // Outside ERROR_MODE validateForMode returns false, so the error message starts hidden.
        setErrorState(validateForMode(mode));
    }

    /*
    Set configurations to the EditText field
     */
    private void setTextFieldConfigs(TextField textField) {
        // A missing config means single line. In multi-line mode the input shows 3 to 12 lines and
        // scrolls, and the touch listener lets it scroll inside the form.
        if (textField.getConfig() != null && textField.getConfig().getIsMultipleLines()) {
            textInput.setSingleLine(false);
            textInput.setMinLines(3);
            textInput.setGravity(Gravity.TOP | Gravity.START);
            textInput.setMaxLines(12);
            textInput.setVerticalScrollBarEnabled(true);
            textInput.setOnTouchListener(this);
        } else {
            textInput.setMaxLines(1);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public CustomSaveResult saveData(Data data, FormMode formMode, FormSaveMode formSaveMode) {
        this.formMode = formMode;

        ContentChangeState contentChanged = compareContent(data);
        // A timed autosave skips the visible validation. The required check below can still set
        // the error.
        boolean showError = (formSaveMode == FormSaveMode.SAVE_ON_TIMER) ? false : validateForMode(formMode);

        String textData = "";
        // The saved text is empty when the input is blank after trimming. Otherwise the untrimmed
        // text is kept.
        if (textInput != null && !TextUtils.isEmpty(textInput.getText().toString().trim())) {
            textData = textInput.getText().toString();
        }
        TextData textData1 = null;
        if (contentChanged == ContentChangeState.CONTENT_CHANGED) {
            textData1 = new TextData();
            textData1.setValue(textData);
            textData1.setFieldId(field.getId());
        }
        // For a required field this replaces the result from validateForMode, even on a timed
        // save. For example, a blank required input returns true with no error drawn.
        if (field.getIsRequired()) {
            showError = TextUtils.isEmpty(textData);
        }

        return new CustomSaveResult(showError, textData1, contentChanged);
    }

    @Override
    public void scrollIntoView() {
        final TextFieldView view = this;
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getTop());
                textInput.requestFocus();
            }
        });
    }

    @Override
    public void handleResult(CustomDataBase data, FormMode mode, Bundle extras) {

    }

    /**
     * Compares the stored value with the current input. Both empty gives
     * CONTENT_NOT_CHANGED_AND_EMPTY. Stored present and input blank gives
     * CONTENT_CHANGED_AND_EMPTY. Otherwise equal text gives CONTENT_NOT_CHANGED and anything else
     * gives CONTENT_CHANGED. The comparison is exact: a stored "abc" and an input of "abc " count
     * as changed.
     */
    public ContentChangeState compareContent(Data data) {
        boolean contentChanged = true;

        String content = null;
        if (data != null) {
            content = ((TextData) data).getValue();
        }
        String textData = null;
        if (textInput != null && !TextUtils.isEmpty(textInput.getText().toString().trim())) {
            textData = textInput.getText().toString();
        }

        boolean newNotNull = !TextUtils.isEmpty(content);
        boolean oldNotNull = !TextUtils.isEmpty(textData);
        if (!newNotNull && !oldNotNull) {
            return ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
        } else if (newNotNull && !oldNotNull) {
            return ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
        }

        if (!newNotNull) {
            contentChanged = true;
        } else if (content.equals(textData)) {
            contentChanged = false;
        } else {
            contentChanged = true;
        }
        return (contentChanged) ? ContentChangeState.CONTENT_CHANGED : ContentChangeState.CONTENT_NOT_CHANGED;
    }

    /**
     * Returns true only in ERROR_MODE when validation fails. Every other mode returns false.
     */
    private Boolean validateForMode(FormMode mode) {
        boolean ret = false;
        switch (mode) {
            case ERROR_MODE:
                ret = validate();
                break;
            case SUBMITTED:
                showSubmittedState();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Shows the submitted value read-only, or the no-value label when nothing was submitted.
     */
    public void showSubmittedState() {
        if (TextUtils.isEmpty(textInput.getText().toString().trim())) {
            textInput.setVisibility(View.GONE);
            noValueView.setVisibility(View.VISIBLE);
        } else {
            // A null input type stops the keyboard, and selectable text still allows copying.
            // setInputType can switch the widget to single line, so the line configuration is
            // applied again afterwards.
            textInput.setInputType(InputType.TYPE_NULL);
            textInput.setTextIsSelectable(true);
            setTextFieldConfigs(field);
            textInput.setViewSubmittedState(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.text_field_input) {
            // At 12 or more lines, the form's maximum, the parent is asked not to intercept
            // touches so the input can scroll its own text. The request is dropped again on finger
            // up.
            if (textInput.getLineCount() >= 12) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
        }
        // Returning false leaves the event to the input's own handling.
        return false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        // Only the input's text is saved, together with the superclass state.
        return new TextFieldState(parcelable, textInput.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that did not come from this class goes to the superclass unchanged.
        if (!(state instanceof TextFieldState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        TextFieldState textFieldState = (TextFieldState) state;
        super.onRestoreInstanceState(textFieldState.getSuperState());
        // Setting the text fires the watcher, so in ERROR_MODE the restored text is validated
        // again.
        textInput.setText(textFieldState.text);
    }

    /**
     * A Parcelable holder for the typed text. writeToParcel and the Parcel constructor must keep
     * the same order: the superclass fields first, then the text.
     */
    private static class TextFieldState extends BaseSavedState {
        private String text;

        /**
         * Constructor used when saving this view's state.
         */
        public TextFieldState(Parcelable superState, String text) {
            super(superState);
            this.text = text;
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        public TextFieldState(Parcel in) {
            super(in);
            text = in.readString();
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
         * The framework uses this creator to rebuild the state from a Parcel when it is restored.
         */
        public static final Parcelable.Creator<TextFieldState> CREATOR = new Creator<TextFieldState>() {

            @Override
            public TextFieldState createFromParcel(Parcel source) {
                return new TextFieldState(source);
            }

            @Override
            public TextFieldState[] newArray(int size) {
                return new TextFieldState[size];
            }
        };
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is saved, not that of its children
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Matches the save side by restoring only this view's own state.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    public void setAutomationParams(Field field) {
        if (AppUtils.isInternalBuild()) {
            if (field.getName() != null) {
                field.getName();
            }
        }
    }
}
