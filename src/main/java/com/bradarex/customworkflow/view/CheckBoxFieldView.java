/*
 * Shows a checkbox-style form field as either a radio group (single choice) or a column of check
 * boxes (multiple choice). The choices come from the field's configured options, plus an optional
 * free-text "other" choice. The constructor inflates the layout and calls bind, which reads the
 * config, sorts the options, restores stored answers and runs validation for the current mode.
 * User input reaches applyErrorState through the group listener, the check box listeners and the
 * text watchers; applyErrorState updates the error message, the controller and each choice's error
 * marker. saveData compares getUpdatedValue with stored data to build the result, and the shared
 * formMode decides whether errors are drawn at all.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.view.custom.CheckBoxChoiceView;
import com.bradarex.customworkflow.view.custom.CustomEditText;
import com.bradarex.customworkflow.view.custom.CustomScrollview;
import com.bradarex.customworkflow.view.custom.RadioChoiceView;

import io.swagger.client.model.CheckBoxField;
import io.swagger.client.model.CheckBoxFieldConfig;
import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.ListData;
import io.swagger.client.model.Option;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckBoxFieldView extends CustomFormFieldView implements View.OnClickListener {

    private CheckBoxField field;
    private TextView errorMessageView;
    private CustomEditText otherSingleInput;
    private CustomEditText otherMultiInput;
    /**
     * Set from the constructor and updated by saveData; every listener and watcher draws error
     * markers only while this is ERROR_MODE.
     */
    private FormMode formMode = FormMode.PROGRESS;
    /**
     * An empty label means no "other" choice is added. Otherwise it is the text of the "other"
     * choice and, with any "Other:" removed, the hint of the free-text input.
     */
    private String otherLabel = "";
    /**
     * The stored free-text answer, taken by findOtherValue as the first stored value that matches
     * no option name; it stays empty when there is no "other" choice.
     */
    private String otherValue = "";
    /**
     * Taken from the config in bind; it decides which group and which "other" input are used, and
     * how getUpdatedValue reads the selection.
     */
    private boolean allowMultiple = false;
    private RadioGroup singleChoiceGroup;
    private LinearLayout multiChoiceGroup;
    private ListData data;
    private Context context;
    private TextView noValueView;
    private CustomScrollview scrollView;
    /**
     * Told the field id and error flag by showError, but only in ERROR_MODE.
     */
    private ControllerListener controller;

    public CheckBoxFieldView(Context context, CustomFieldBase customField, FormMode formMode,
                             ViewGroup scrollView, ControllerListener controller) {

        super(context);
        // The casts require a CheckBoxField and ListData; anything else throws ClassCastException
        // here.
        this.field = (CheckBoxField) customField.getField();
        this.data =  (ListData)customField.getDataBase().getData();
        this.formMode = formMode;
        this.context = context;
        this.scrollView = findScrollView(scrollView);
        this.controller = controller;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be attached before bind, because bind looks up its child views by id.
        inflater.inflate(R.layout.checkbox_field_view, this, true);
        bind(field, data, formMode);
    }



    private void bind(CheckBoxField checkBoxField, ListData data, FormMode formMode) {
        // Everything below reads the member field and data, not the parameters, so the constructor
        // must assign them first.
        bindField(context, this, field);

        errorMessageView = ViewUtils.findView(this, R.id.field_error_message_view);
        otherSingleInput = ViewUtils.findView(this, R.id.otherSingleChoiceInput);
        otherMultiInput = ViewUtils.findView(this, R.id.otherMultiChoiceInput);
        multiChoiceGroup = ViewUtils.findView(this, R.id.multi_choice_group);
        singleChoiceGroup = ViewUtils.findView(this, R.id.single_choice_group);
        noValueView = ViewUtils.findView(this, R.id.checkbox_field_no_value_submitted);

        if (singleChoiceGroup != null) {
            // Registered before any radio is added; because addRadioOption applies each check in a
            // posted runnable, stored selections reach this listener after binding finishes.
            singleChoiceGroup.setOnCheckedChangeListener(singleChoiceListener);
        }

        if(field != null) {
            CheckBoxFieldConfig checkBoxFieldConfig = field.getConfig();
            List<String> options = new ArrayList<>();
            List<String> values = new ArrayList<>();
            List<Option> fieldOptions = null;

            if(checkBoxFieldConfig != null) {
                allowMultiple = checkBoxFieldConfig.getAllowMultiple();
                // A missing option list becomes an empty one, so sorting and the name loop always
                // get a list.
                fieldOptions = checkBoxFieldConfig.getOptions() != null ? checkBoxFieldConfig.getOptions() : new ArrayList<Option>();

                // Sorted before the names are extracted, so choices appear in the order
                // sortOptions leaves them.
                CustomFormHelper.sortOptions(fieldOptions);

                for (Option option : fieldOptions) {
                    options.add(option.getName());
                }

                otherLabel = checkBoxFieldConfig.getOther() != null ? checkBoxFieldConfig.getOther() : "";
                // With no stored data, values stays empty and every choice starts unchecked.
                List<String> dataValues = data != null ? data.getValue() : null;

                if (dataValues != null) {
                    values.addAll(dataValues);
                }

                // Example: a label "Other: Specify" gives the hint " Specify", with its leading
                // space kept. A label of just "Other:" leaves nothing, so the string resource is
                // used instead.
                String otherHint = TextUtils.isEmpty(otherLabel.replace("Other:", ""))?
                        context.getString(R.string.checkbox_other_hint) : otherLabel.replace("Other:", "");

                // Only the input for the active mode gets a watcher; the other input is never
                // shown in that mode.
                if (allowMultiple) {
                    otherMultiInput.addTextChangedListener(multiInputWatcher);
                    otherMultiInput.setHint(otherHint);
                } else {
                    otherSingleInput.addTextChangedListener(singleInputWatcher);
                    otherSingleInput.setHint(otherHint);
                }

                // A submitted form with no stored answer shows the placeholder and builds no
                // choices, so both groups stay empty and hasValidationError finds nothing to
                // check.
                if (formMode == FormMode.SUBMITTED && (this.data == null || this.data.getValue() == null)) {
                    noValueView.setVisibility(VISIBLE);
                } else {
                    renderChoices(allowMultiple, options, values, formMode);
                }
            }

            // Runs even when the config is null; hasValidationError then reports no error.
            validateByMode(formMode, field);
        }
    }

    private void renderChoices(boolean isMultipleMode, List<String> options, List<String> values, FormMode formMode) {
        // Exactly one group is visible, matching the mode.
        multiChoiceGroup.setVisibility(isMultipleMode? View.VISIBLE : GONE);
        singleChoiceGroup.setVisibility(isMultipleMode? GONE : View.VISIBLE);

        boolean hasOtherOption = !TextUtils.isEmpty(otherLabel);

        if(hasOtherOption) {
            // Example: options [A, B] and values [B, "my text"] give otherValue "my text", which
            // marks the "other" choice as selected.
            otherValue = findOtherValue(options,values);
        }

        boolean isOtherSelected = !TextUtils.isEmpty(otherValue);

        if(isMultipleMode){
            for (String optionName: options) {
                // Regular choices get generated ids; only the "other" choice has a fixed resource
                // id, which the listeners and validation use to find it.
                addCheckOption(optionName, generateViewId(), values.contains(optionName), formMode);
            }

            if (hasOtherOption) {
                // This replaces the multiChoiceErrorListener set inside addCheckOption. The
                // replacement happens before the posted check runs, so the initial check of
                // "other" goes through multiChoiceListener and shows the input.
                addCheckOption(otherLabel, R.id.other_multi_mode_view_id, isOtherSelected, formMode).setOnCheckedChangeListener(multiChoiceListener);

                if (isOtherSelected) {
                    otherMultiInput.setVisibility(VISIBLE);
                    otherSingleInput.setVisibility(GONE);

                    // Queued behind the check posted by addCheckOption, so the text is filled in
                    // after the "other" box's listener has shown the input.
                    otherMultiInput.post(new Runnable() {
                        @Override
                        public void run() {
                            otherMultiInput.setText(otherValue);
                        }
                    });
                    // Submitted forms show the stored text read-only.
                    otherMultiInput.setEnabled(formMode != FormMode.SUBMITTED);
                }
            }
        } else {
            for (String optionName: options) {
                addRadioOption(optionName, generateViewId(), values.contains(optionName), formMode);
            }

            if (hasOtherOption) {
                // Given a fixed id so singleChoiceListener and validation can tell it apart from
                // the generated ids.
                addRadioOption(otherLabel, R.id.other_single_mode_view_id, isOtherSelected, formMode);

                if (isOtherSelected) {
                    otherMultiInput.setVisibility(GONE);
                    otherSingleInput.setVisibility(VISIBLE);

                    // Queued behind the radio's posted check, so the group listener shows the
                    // input before the text arrives.
                    otherSingleInput.post(new Runnable() {
                        @Override
                        public void run() {
                            otherSingleInput.setText(otherValue);
                        }
                    });
                    otherSingleInput.setEnabled(formMode != FormMode.SUBMITTED);
                }
            }
        }


    }

    /**
     * Works on copies, so the caller's lists are not changed. removeAll drops every value equal to
     * an option name, and only the first leftover is returned; with no leftovers the result is
     * empty.
     */
    private String findOtherValue(List<String> options, List<String> values) {
        String other = "";
        List<String> dataOptions = new ArrayList<>();
        List<String> dataValues = new ArrayList<>();
        dataOptions.addAll(options);
        dataValues.addAll(values);
        dataValues.removeAll(dataOptions);

        if (dataValues.size() > 0) {
            other = dataValues.get(0);
        }
        return other;
    }

    @Override
    public void onClick(View view) {
    }


    @Override
    public CustomSaveResult saveData(Data data, FormMode formMode, FormSaveMode saveMode) {
        // Compares what is stored with the current selection in the views.
        ContentChangeState changeState = getContentChange(data);
        ListData listData = null;
        // A payload is built only for CONTENT_CHANGED; the other states, including
        // CONTENT_CHANGED_AND_EMPTY, return null data alongside the state.
        if(changeState == ContentChangeState.CONTENT_CHANGED) {
            listData = new ListData();
            listData.setValue(getUpdatedValue());
            listData.setFieldId(field.getId());
        }
        // Stored before validation so that showError and the listeners use the new mode.
        this.formMode = formMode;
        // Timer saves only compute the flag without touching the views; other saves go through
        // validateByMode, which draws errors in ERROR_MODE.
        Boolean hasError = saveMode != FormSaveMode.SAVE_ON_TIMER ?
                validateByMode(formMode, field) : hasValidationError(field);
        return new CustomSaveResult(hasError, listData, changeState);
    }

    /**
     * Scroll into view
     */
    @Override
    public void scrollIntoView() {
        final CheckBoxFieldView view = this;

        // Posted so it runs after pending layout, when getTop holds this view's offset within its
        // parent; focus is requested once the scroll has started.
        scrollView.post(new Runnable() {
            public void run(){
                scrollView.smoothScrollTo(
                        0,
                        view.getTop()
                );
                view.requestFocus();
            }
        });
    }

    @Override
    public void handleResult(CustomDataBase resultData, FormMode formMode, Bundle bundle) {
    }

    /**
     * Null data or a null value list counts as empty. Both lists are sorted so order is ignored,
     * then compared by their string form. Example: stored [B, A] and current [A, B] both print
     * "[A, B]", giving CONTENT_NOT_CHANGED; stored [] and current [A] give CONTENT_CHANGED; stored
     * [A] and current [] give CONTENT_CHANGED_AND_EMPTY.
     */
    public ContentChangeState getContentChange(Data itemFieldData) {

        ContentChangeState changeState;

        List<String> values;

        if(itemFieldData != null) {
            values = ((ListData)itemFieldData).getValue() != null ? ((ListData)itemFieldData).getValue() : new ArrayList<String>();

        } else {
            values = new ArrayList<>();
        }

        List<String> valuesUpdated = getUpdatedValue();
        Collections.sort(values);
        Collections.sort(valuesUpdated);

        boolean valuesIsEmpty = values.isEmpty();
        boolean valuesUpdatedIsEmpty = valuesUpdated.isEmpty();

        if(valuesIsEmpty && valuesUpdatedIsEmpty){
            changeState = ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
        }
        else if(valuesIsEmpty){
            changeState = ContentChangeState.CONTENT_CHANGED;
        }
        else if(valuesUpdatedIsEmpty){
            changeState = ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
        } else if(values.toString().contentEquals(valuesUpdated.toString())){
            changeState = ContentChangeState.CONTENT_NOT_CHANGED;
        } else {
            changeState = ContentChangeState.CONTENT_CHANGED;
        }


        return changeState;

    }

    private boolean validateByMode(FormMode formMode, CheckBoxField checkBoxField) {
        // The flag is computed in every mode, but only the two cases below touch the views; any
        // other mode just returns it.
        boolean hasError = hasValidationError(checkBoxField);

        switch (formMode) {
            case ERROR_MODE:
                applyErrorState(hasError, checkBoxField);
                break;

            case SUBMITTED:
                // onSubmitted has an empty body, so submitted mode only returns the flag.
                onSubmitted();
                break;
        }

        return hasError;
    }


    public void onSubmitted(){

    }

    @Override
    public void setAutomationParams(Field field) {
        if (AppUtils.isInternalBuild() && field.getName() != null) {
            String fieldName = field.getName();
        }
    }

    private void applyErrorState(boolean hasError, CheckBoxField field) {
        // The message and controller get the unmodified flag; only the per-choice markers below
        // can be cleared.
        showError(hasError);

        if (field.getIsRequired()) {
            // When the "other" input is in error, the choices themselves are not marked
            if (applyOtherErrorState(hasError, field)) {
                hasError = false;
            }

            // Each child is cast to the type that addCheckOption or addRadioOption creates;
            // markers are drawn only for required fields.
            if (field.getConfig().getAllowMultiple()) {
                for (int i = 0; i < multiChoiceGroup.getChildCount(); i++) {
                    ((CheckBoxChoiceView)multiChoiceGroup.getChildAt(i)).setViewAtError(hasError);
                }
            }
            else {
                for (int i = 0; i < singleChoiceGroup.getChildCount(); i++) {
                    ((RadioChoiceView)singleChoiceGroup.getChildAt(i)).setViewAtError(hasError);
                }
            }
        }
    }

    private boolean applyOtherErrorState(boolean hasError, CheckBoxField field) {
        // Reads the member formMode. When an "other" choice exists in ERROR_MODE, its input is in
        // error only if that choice is checked and its text is empty; the return value then tells
        // applyErrorState to leave the choices unmarked.
        boolean isOtherError = !TextUtils.isEmpty(field.getConfig().getOther()) && formMode
                == FormMode.ERROR_MODE;
        if (isOtherError) {
            if (field.getConfig().getAllowMultiple()) {
                CheckBoxChoiceView checkBoxView = ViewUtils.findView(multiChoiceGroup, R
                        .id.other_multi_mode_view_id);
                isOtherError = checkBoxView != null && checkBoxView.isChecked()
                        && TextUtils.isEmpty(otherMultiInput.getText().toString());
                otherMultiInput.setViewAtError(isOtherError);
            } else {
                RadioChoiceView radioButton = ViewUtils.findView(singleChoiceGroup, R.id
                        .other_single_mode_view_id);
                isOtherError = radioButton != null && radioButton.isChecked()
                        && TextUtils.isEmpty(otherSingleInput.getText().toString());
                otherSingleInput.setViewAtError(isOtherError);
            }
        }
        else {
            // Without an "other" error check, the input simply shares the field's error flag.
            if (field.getConfig().getAllowMultiple()) {
                otherMultiInput.setViewAtError(hasError);
            } else {
                otherSingleInput.setViewAtError(hasError);
            }
        }

        return isOtherError;
    }

    private void showError(boolean hasError){
        if (formMode == FormMode.ERROR_MODE) {
            // The controller is only told about errors while the form is in error mode.
            controller.setOption(field.getId(), hasError);
        }

        // The message text is reset on every call; only its visibility follows the flag.
        errorMessageView.setVisibility(hasError? VISIBLE : GONE);
        errorMessageView.setText(context.getString(R.string.warning_required));
    }

    private boolean hasValidationError(CheckBoxField checkBoxField) {
        boolean hasError = false;
        boolean checked = false;
        if(checkBoxField != null) {

            CheckBoxFieldConfig checkBoxFieldConfig = checkBoxField.getConfig();


            // Only required fields with a config and rendered choices can fail; empty groups, as
            // in the submitted placeholder case, never report an error.
            if(checkBoxField.getIsRequired() && checkBoxFieldConfig != null) {

                if (checkBoxFieldConfig.getAllowMultiple() && multiChoiceGroup.getChildCount() != 0) {
                    if (!TextUtils.isEmpty(checkBoxFieldConfig.getOther())) {
                        // Searched from this view rather than the group; it may be null if the
                        // "other" choice was not rendered.
                        CheckBoxChoiceView multiOtherOption = (CheckBoxChoiceView) findViewById(R.id.other_multi_mode_view_id);

                        if (multiOtherOption != null && multiOtherOption.isChecked()) {

                            // Checking "other" but leaving its text blank counts as no answer, so
                            // the "other" box is not counted as checked below.
                            if(TextUtils.isEmpty(otherMultiInput.getText().toString().trim())) {
                                checked = true;
                            }
                        } else {
                            checked = true;
                        }
                        // With an "other" option, the field is in error only when no box other
                        // than a blank "other" is checked.
                        hasError = checked && noOptionCheckedExcept(multiOtherOption);
                    } else {
                        hasError = noOptionChecked();
                    }
                } else if (!checkBoxFieldConfig.getAllowMultiple() && singleChoiceGroup.getChildCount() != 0){
                    // With nothing selected the id is NO_ID, and findViewById returns null for it,
                    // so the early return below reports an error.
                    RadioChoiceView selectedRadioChoiceView = (RadioChoiceView) findViewById(singleChoiceGroup.getCheckedRadioButtonId());

                    if (selectedRadioChoiceView == null) {
                        return  true;
                    }

                    if (selectedRadioChoiceView.getId() == R.id.other_single_mode_view_id) {
                        // A selected "other" counts as answered only when its trimmed text is
                        // non-blank.
                        hasError = TextUtils.isEmpty(otherSingleInput.getText().toString().trim());

                    } else if (selectedRadioChoiceView.getId() != R.id.other_single_mode_view_id) {
                        checked = true;
                    }
                }
            }
        }

        return hasError;
    }

    RadioGroup.OnCheckedChangeListener singleChoiceListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedBoxId) {
            // Selecting "other" shows its input; any other selection hides it and clears the typed
            // text.
            if (checkedBoxId == R.id.other_single_mode_view_id) {
                toggleOtherInput(false, true);
            } else {
                toggleOtherInput(false, false);
            }

            // An error needs ERROR_MODE and either no selection or "other" with empty text. The
            // text is not trimmed here, so spaces count as filled in.
            boolean hasError = (checkedBoxId == View.NO_ID && formMode == FormMode.ERROR_MODE) ||
                    (checkedBoxId == R.id.other_single_mode_view_id && formMode ==
                            FormMode.ERROR_MODE && TextUtils.isEmpty
                            (otherSingleInput.getText().toString()));

            hasError = hasError && field.getIsRequired();

            applyErrorState(hasError, field);
        }
    };

    /**
     * Set only on the "other" check box by renderChoices, so isChecked is the state of "other"
     * itself. Unchecking it hides and clears the input.
     */
    CompoundButton.OnCheckedChangeListener multiChoiceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            toggleOtherInput(true, isChecked);
            boolean hasError = false;
            if (formMode == FormMode.ERROR_MODE) {
                CheckBoxChoiceView otherMultiOption = (CheckBoxChoiceView) findViewById(R.id
                        .other_multi_mode_view_id);

                boolean noneChecked = true;

                if (otherMultiOption != null) {
                    // With "other" unchecked, the error depends on whether any box is ticked; a
                    // checked "other" skips this test.
                    if (otherMultiOption.isChecked() != true) {
                        noneChecked = noOptionChecked();
                        hasError = noneChecked && field.getIsRequired();
                    }
                }

                // A checked "other" with empty text is an error for required fields, even when
                // other boxes are ticked.
                if(!hasError && field.getIsRequired() && otherMultiOption != null &&
                        otherMultiOption.isChecked() && TextUtils.isEmpty(otherMultiInput.getText().toString())){
                    hasError = true;
                }
            }

            applyErrorState(hasError, field);
        }
    };

    /**
     * Attached to every box by addCheckOption. The "other" box swaps it for multiChoiceListener.
     * While "other" is checked this listener reports no error; a blank "other" text is left to
     * multiChoiceListener and the watcher.
     */
    CompoundButton.OnCheckedChangeListener multiChoiceErrorListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            boolean hasError = false;
            if (formMode == FormMode.ERROR_MODE) {
                CheckBoxChoiceView otherMultiOption = (CheckBoxChoiceView) findViewById(R.id
                        .other_multi_mode_view_id);

                boolean noneChecked = noOptionChecked();

                if (otherMultiOption != null) {
                    if (otherMultiOption.isChecked() != true) {
                        hasError = noneChecked;
                    }
                }
                else {
                    hasError = noneChecked;
                }
                hasError = hasError && field.getIsRequired();
            }

            applyErrorState(hasError, field);
        }
    };

    TextWatcher singleInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Update the error state while the "other" option is selected

            RadioChoiceView otherOption = (RadioChoiceView) findViewById(R.id.other_single_mode_view_id);

            // When toggleOtherInput clears the text, "other" is already unchecked, so that
            // clearing does not change the error state. Typing any character clears the error.
            if (otherOption != null && otherOption.isChecked() && formMode == FormMode.ERROR_MODE) {
                applyErrorState(field.getIsRequired() && TextUtils.isEmpty(otherSingleInput.getText().toString()), field);
            }
        }
    };

    TextWatcher multiInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Update the error state while the "other" option is checked

            CheckBoxChoiceView otherOption = (CheckBoxChoiceView) findViewById(R.id.other_multi_mode_view_id);


            // The same rule as the single-choice watcher, applied to the check box "other" choice
            // and its input.
            if (otherOption != null && otherOption.isChecked() && formMode == FormMode.ERROR_MODE) {
                applyErrorState(field.getIsRequired() && TextUtils.isEmpty(otherMultiInput.getText().toString()), field);
            }
        }
    };

    /**
     * Reads only the multiple-choice group; an empty group counts as nothing checked and returns
     * true.
     */
    private boolean noOptionChecked() {
        boolean noOptionChecked = true;
        for (int i = 0; i < multiChoiceGroup.getChildCount(); i++) {
            if (((CheckBoxChoiceView) multiChoiceGroup.getChildAt(i)).isChecked()) {
                noOptionChecked = false;
                break;
            }
        }
        return noOptionChecked;
    }

    /**
     * Passing null skips nothing, so the result matches noOptionChecked.
     */
    private boolean noOptionCheckedExcept(View skipped) {
        for (int i = 0; i < multiChoiceGroup.getChildCount(); i++) {
            View child = multiChoiceGroup.getChildAt(i);
            if (child != skipped && ((CheckBoxChoiceView) child).isChecked()) {
                return false;
            }
        }
        return true;
    }

    private RadioChoiceView addRadioOption(String title, int id, boolean selected, FormMode FormMode){
        final RadioChoiceView radio = new RadioChoiceView(context);
        radio.setText(title);
        radio.setId(id);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // Margins and padding are raw pixels; the text size below is in sp.
        layoutParams.setMargins(0,20,0,0);
        radio.setPadding(20,0,0,0);
        radio.setLayoutParams(layoutParams);
        radio.setTextSize(14);
        radio.setTextColor(context.getResources().getColor(R.color.single_multi_choice_text_color));
        radio.setButtonDrawable(R.drawable.checkbox_single_choice);
        // Added to the group before the posted check runs, so the group can track the selection
        // and report it to singleChoiceListener.
        singleChoiceGroup.addView(radio);
        // The check is deferred to a later message, so it lands after bind has finished and goes
        // through the group's listener.
        radio.post(new Runnable() {
            @Override
            public void run() {
                radio.setChecked(selected);
            }
        });
        radio.setEnabled(FormMode != FormMode.SUBMITTED);
        return radio;
    }

    private CheckBoxChoiceView addCheckOption(String title, int id, boolean selected, FormMode formMode){
        final CheckBoxChoiceView check = new CheckBoxChoiceView(context);
        check.setText(title);
        check.setId(id);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,20,0,0);
        check.setPadding(20,0,0,0);
        check.setLayoutParams(params);
        check.setTextSize(14);
        check.setTextColor(context.getResources().getColor(R.color.single_multi_choice_text_color));
        check.setButtonDrawable(R.drawable.checkbox_multi_choice);
        // Deferred like the radio check, so by the time it runs, renderChoices has already swapped
        // the listener on the "other" box.
        check.post(new Runnable() {
            @Override
            public void run() {
                check.setChecked(selected);
            }
        });

        check.setOnCheckedChangeListener(multiChoiceErrorListener);
        multiChoiceGroup.addView(check);
        check.setEnabled(formMode != FormMode.SUBMITTED);
        return check;
    }

    /**
     * The parameter shadows the member and picks which input to act on; the input of the opposite
     * mode is always hidden. Hiding clears the text, so unchecking "other" loses the typed answer
     * and re-checking it starts blank.
     */
    private void toggleOtherInput(boolean allowMultiple, boolean show){
        if(allowMultiple){
            otherMultiInput.setVisibility(show? View.VISIBLE : View.GONE);
            otherSingleInput.setVisibility(View.GONE);
            if(!show){
                otherMultiInput.getText().clear();
            }
        } else {
            otherMultiInput.setVisibility(View.GONE);
            otherSingleInput.setVisibility(show? VISIBLE :GONE);
            if(!show){
                otherSingleInput.getText().clear();
            }
        }
    }

    /**
     * Builds the current answer from the views in child order, using label texts for regular
     * choices. The "other" choice adds its text as typed, but only when it is non-blank after
     * trimming. Example: A checked, B unchecked, and "other" checked with " x " gives [A, " x "].
     * A blank "other" adds nothing, so getContentChange treats it as no answer.
     */
    public List<String> getUpdatedValue(){
        List<String> values = new ArrayList<>();
        String value;

        if(this.allowMultiple){
            for(int i = 0; i < multiChoiceGroup.getChildCount(); i++){
                CheckBoxChoiceView checkBoxView = (CheckBoxChoiceView) multiChoiceGroup.getChildAt(i);
                // Have Multiple
                if(checkBoxView != null && checkBoxView.isChecked()) {
                    if (checkBoxView.getId() == R.id.other_multi_mode_view_id) {
                        value = otherMultiInput.getText().toString();
                        if(!TextUtils.isEmpty(value.trim())) {
                            values.add(value);
                        }

                    } else {
                            values.add(checkBoxView.getText().toString());
                    }
                }
            }
        } else {
            // Have Single
            RadioChoiceView selectedRadioChoiceView = (RadioChoiceView) findViewById(singleChoiceGroup.getCheckedRadioButtonId());
            if(selectedRadioChoiceView != null && selectedRadioChoiceView.isChecked()){
                if(selectedRadioChoiceView.getId() == R.id.other_single_mode_view_id){
                    value = otherSingleInput.getText().toString();
                    if(!TextUtils.isEmpty(value.trim())) {
                        values.add(value);
                    }

                } else {
                    values.add(selectedRadioChoiceView.getText().toString());
                }
            }
        }
        return values;
    }
}
