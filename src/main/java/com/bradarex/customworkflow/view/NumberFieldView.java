/*
 * Displays, validates and saves one numeric form field. It fills an edit box from the stored
 * number, shows a hint built from the field's min, max and "not" limits, and checks typed text
 * against those limits. The constructor inflates the layout, and initViews then binds the views,
 * sets the input type and starting text, and attaches the watcher and focus listener before
 * applying the form mode. buildHint and updateComparison each read the limits and write the shared
 * lowerBound and upperBound, which checkValue reads together with comparisonType. saveData builds
 * a NumberData only when getContentState reports a change, and always reports whether the field is
 * in error.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bradarex.customworkflow.utils.DecimalInputFilter;
import com.bradarex.customworkflow.utils.NumberFormatUtils;
import com.bradarex.customworkflow.view.custom.CustomEditText;
import com.bradarex.customworkflow.view.custom.CustomScrollview;

import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.Limit;
import io.swagger.client.model.NumberData;
import io.swagger.client.model.NumberField;
import io.swagger.client.model.NumberFieldConfig;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Keeps one field's limits, validation state and mode between calls, so the order of calls to
 * buildHint, updateComparison and updateForMode decides what checkValue and showError see.
 */
public class NumberFieldView extends CustomFormFieldView implements View.OnClickListener {

    private static final Logger LOG = Logger.forClass(NumberFieldView.class);

    private NumberField numberField;

    private CustomEditText inputField;

    private TextView errorView;

    private TextView noValueView;

    /**
     * Written by buildHint and updateComparison and read by checkValue. A bound stays null while
     * its limit is absent, and each call overwrites only the bounds its branch sets.
     */
    private Double lowerBound, upperBound;

    private NumberData numberData;

    /**
     * After construction only updateForMode with ERROR_MODE changes this. The text watcher checks
     * each edit only while this equals ERROR_MODE.
     */
    private FormMode formMode = FormMode.PROGRESS;

    /**
     * Chosen by updateComparison and read by checkValue.
     */
    private ComparisonType comparisonType = ComparisonType.NONE;

    /**
     * Last hint produced by buildHint. showError falls back to it when given an empty message, so
     * a range error shows the constraint text.
     */
    private String hintText = "";

    private Context context;

    private CustomScrollview scrollView;

    /**
     * The default locale's decimal separator as a one-character string. A box holding only this
     * character is treated as having no number.
     */
    private String decimalSeparator;

    private ControllerListener controller;

    public NumberFieldView(Context context, CustomFieldBase fieldBase,
                           FormMode formMode,
                           ViewGroup rootView,
                           ControllerListener controller) {
        super(context);
        this.numberField = (NumberField) fieldBase.getField();
        this.numberData = (NumberData) fieldBase.getDataBase().getData();
        this.formMode = formMode;
        this.context = context;
        // Kept so scrollIntoView can scroll this field into sight.
        scrollView = findScrollView(rootView);
        this.controller = controller;
        // The layout must be inflated into this view before initViews runs, because initViews
        // looks up the child views.
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.number_field_view, this, true);
        initViews();
    }

    private void initViews() {
        bindField(context, this, numberField);
        inputField = (CustomEditText) ViewUtils.findViewById(this, R.id.text_field_input);
        errorView = (TextView) ViewUtils.findViewById(this, R.id.field_error_message_view);
        noValueView =  (TextView) ViewUtils.findViewById(this, R.id.number_field_no_value_submitted);

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        // Read once here, so the separator follows the locale that was active when the view was
        // built.
        decimalSeparator = Character.toString(decimalFormatSymbols.getDecimalSeparator());

        if (numberField != null) {
            setInputTypeAndFilter(numberField);
            Double value = numberData != null ? numberData.getValue() : null;
            // stripTrailingZeros plus toPlainString turns 12.50 into "12.5" and 3.0 into "3", and
            // avoids exponent form: 1.0E7 becomes "10000000".
            String valueString = value != null ? BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() : null;
            inputField.setText(NumberFormatUtils.normalizeNumberString(valueString));

            // buildHint also sets lowerBound and upperBound as a side effect.
            NumberFieldConfig config = numberField.getConfig();
            inputField.setHint(buildHint(config));
        }
        // The listeners are attached after the starting text is set, so filling the box above does
        // not run the watcher.
        setupTextWatcher();
        setupFocusListener();
        // Applies the initial mode. In SUBMITTED mode this locks or hides the input.
        updateForMode(formMode, numberField);
    }

    private void setupFocusListener() {
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, the text is rewritten through normalizeNumberString unless the
                // box is empty or holds only the decimal separator.
                if (!hasFocus) {
                    if (inputField != null) {
                        if (!TextUtils.isEmpty(inputField.getText()
                                .toString())) {
                            if (!inputField.getText()
                                .toString()
                                .equals(decimalSeparator)) {
                                String formattedValue = NumberFormatUtils.normalizeNumberString(
                                    inputField.getText().toString());
                                inputField.setText(formattedValue);
                            }
                        }
                    }
                }
            }
        };
        inputField.setOnFocusChangeListener(listener);
    }

    private void setupTextWatcher() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // For an optional field, clearing the box hides any error at once, whatever the
                // form mode.
                if (!numberField.getIsRequired() && TextUtils.isEmpty(inputField.getText().toString())){
                    showError(false,"");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Live checking starts only after updateForMode has stored ERROR_MODE. In other
                // modes, edits are not validated here.
                if (FormMode.ERROR_MODE.equals(formMode)) {
                    if (numberField.getIsRequired() && TextUtils.isEmpty(inputField.getText().toString())) {
                        controller.setOption(numberField.getId(), true);
                        showError(true, context.getString(R.string.warning_required));
                    } else if (!numberField.getIsRequired() && TextUtils.isEmpty(inputField.getText().toString())){
                        controller.setOption(numberField.getId(), false);
                        showError(false, "");
                    } else {

                        // Recomputes comparisonType for the current text before checkValue reads
                        // it.
                        updateComparison(numberField.getConfig(), numberField.getIsRequired());
                        try {
                            // Text such as "-" throws here. It is reported to the controller as an
                            // error, but the error view is left as it was.
                            double inputNumber = Double.parseDouble(inputField.getText().toString());
                            if (!checkValue(lowerBound, upperBound, inputNumber)) {
                                controller.setOption(numberField.getId(), true);
                                // An empty message makes showError display hintText, which
                                // describes the allowed range.
                                showError(true, "");
                            } else {
                                controller.setOption(numberField.getId(), false);
                                showError(false, "");
                            }
                        } catch (NumberFormatException e) {
                            controller.setOption(numberField.getId(), true);
                            LOG.error("Forms", "unable to parse String to Double", e.getMessage());
                        }
                    }
                }
                // Runs in every mode, after any validation.
                fixLeadingDecimal();
            }
        };
        inputField.addTextChangedListener(watcher);
    }

    /**
     * prepend 0 if leading digit is a decimal point ex: ".123" -> "0.123"
     */
    private void fixLeadingDecimal() {
        // setText below fires this watcher again. The new text is three or four characters long,
        // so neither branch matches on that pass and the calls do not loop.
        NumberFieldConfig config = numberField.getConfig();
        if (!config.getWholeNumber()) {
            String numString = inputField.getText().toString();
            if (numString.length() == 2 && numString.charAt(0) == '.') {
                inputField.setText("0".concat(numString));
                // Moves the cursor to the end, so typing ".5" leaves "0.5" with the cursor after
                // the 5.
                inputField.setSelection(inputField.getText().toString().length());
            }
            else if (numString.length() == 3 && numString.charAt(0) == '-' && numString.charAt(1) == '.') {
                // "-.7" becomes "-0.7"; substring(2,3) keeps the single digit after the point.
                inputField.setText("-0.".concat(numString.substring(2,3)));
                inputField.setSelection(inputField.getText().toString().length());
            }
        }
    }

    private String buildHint(NumberFieldConfig config) {
        Double lowerValue = null, upperValue = null;
        boolean isNot = false;
        boolean lowerValueIncluded = false, upperValueIncluded = false;
        Limit min = config.getMin();
        Limit max = config.getMax();
        // A missing "not" flag counts as false.
        isNot = config.getNot() != null ? config.getNot() : false;
        if (min != null) {
            lowerValueIncluded = min.getInclusive();
            lowerValue = min.getValue();
        }
        if (max != null) {
            upperValueIncluded = max.getInclusive();
            upperValue = max.getValue();
        }

        String hint = "";
        // With both limits, only two shapes produce a hint. Different values with both ends
        // exclusive give a between or not-between hint; equal values with both ends inclusive give
        // an equals or not-equals hint. Any other pair, such as min 1 inclusive with max 5
        // exclusive, returns an empty hint and leaves hintText unchanged.
        if (lowerValue != null && upperValue != null) {
            if ((lowerValue.doubleValue() != upperValue.doubleValue()) && (!lowerValueIncluded && !upperValueIncluded)) {
                // Orders the pair, so min 10 with max 2 gives lowerBound 2 and upperBound 10.
                lowerBound = lowerValue.doubleValue() < upperValue.doubleValue() ? lowerValue : upperValue;
                upperBound = upperValue.doubleValue() > lowerValue.doubleValue() ? upperValue : lowerValue;
                if (isNot) {
                    hint = context.getString(R.string.hint_enter_number_not_between, BigDecimal.valueOf(lowerBound).stripTrailingZeros().toPlainString(),
                      BigDecimal.valueOf(upperBound).stripTrailingZeros().toPlainString());
                } else {
                    hint = context.getString(R.string.hint_enter_number_between, BigDecimal.valueOf(lowerBound).stripTrailingZeros().toPlainString(),
                      BigDecimal.valueOf(upperBound).stripTrailingZeros().toPlainString());
                }
                hintText = hint;
            } else if ((lowerValue.doubleValue() == upperValue.doubleValue()) && (lowerValueIncluded && upperValueIncluded)) {
                // The values are equal here, so lowerBound and upperBound get the same number.
                lowerBound = lowerValue.doubleValue() < upperValue.doubleValue() ? lowerValue : upperValue;
                upperBound = upperValue.doubleValue() > lowerValue.doubleValue() ? upperValue : lowerValue;
                if (isNot) {
                    hint = context.getString(R.string.hint_enter_number_not_equals_to, BigDecimal.valueOf(lowerBound).stripTrailingZeros().toPlainString());
                } else {
                    hint = context.getString(R.string.hint_enter_number_equals_to, BigDecimal.valueOf(lowerBound).stripTrailingZeros().toPlainString());
                }
                hintText = hint;
            }
        } else if (lowerValue != null) {
            // Only a min is set: the hint says "above", or "above or equal" when the limit is
            // inclusive.
            lowerBound = lowerValue;
            if (min.getInclusive()) {
                hint = context.getString(R.string.hint_enter_number_above_or_equals_to, BigDecimal.valueOf(lowerBound).stripTrailingZeros().toPlainString());
            } else {
                hint = context.getString(R.string.hint_enter_number_above, BigDecimal.valueOf(lowerBound).stripTrailingZeros().toPlainString());
            }
            hintText = hint;
        } else if (upperValue != null) {
            // Only a max is set: the hint says "below", or "below or equal" when the limit is
            // inclusive.
            upperBound = upperValue;
            if (max.getInclusive()) {
                hint = context.getString(R.string.hint_enter_number_below_or_equals_to, BigDecimal.valueOf(upperBound).stripTrailingZeros().toPlainString());
            } else {
                hint = context.getString(R.string.hint_enter_number_below, BigDecimal.valueOf(upperBound).stripTrailingZeros().toPlainString());
            }
            hintText = hint;
        } else {
            // No limits: a plain prompt to enter a number.
            hint = context.getString(R.string.hint_enter_number);
            hintText = hint;
        }
        return hint;
    }

    private void setInputTypeAndFilter(NumberField numberField) {
        NumberFieldConfig config = numberField.getConfig();
        // Whole numbers get a signed integer keyboard and no filter. Other fields get a signed
        // decimal keyboard, and setFilters replaces any existing filters with one
        // DecimalInputFilter built from the configured decimal places.
        if (config.getWholeNumber()) {
            inputField.setInputType(
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL |
                            InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED |
                    InputType.TYPE_NUMBER_VARIATION_NORMAL);
            inputField.setFilters(new InputFilter[]{
                    new DecimalInputFilter(config.getDecimalPlaces())});
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public CustomSaveResult saveData(Data updatedData, FormMode formMode, FormSaveMode saveMode) {
        // Only CONTENT_CHANGED produces a NumberData. For the empty and unchanged states,
        // dataToSave stays null, and the returned state tells the caller which case applied.
        ContentChangeState state = getContentState(updatedData);
        NumberData dataToSave = null;
        if (state == ContentChangeState.CONTENT_CHANGED) {

            if (inputField != null) {
                if (!TextUtils.isEmpty(inputField.getText()
                        .toString())) {
                    // A lone separator or a lone minus sign counts as no value, as in
                    // getContentState, so Double.parseDouble never receives either here.
                    if (!inputField.getText()
                            .toString()
                            .equals(decimalSeparator)
                            && !inputField.getText().toString().equals("-")) {
                        dataToSave = new NumberData();
                        // The locale separator is swapped for ".", so "3,5" typed in a comma
                        // locale is stored as 3.5.
                        dataToSave.setValue(
                                Double.parseDouble(NumberFormatUtils.normalizeNumberString(
                                        inputField.getText().toString()).replace(decimalSeparator, ".")));
                        dataToSave.setFieldId(numberField.getId());
                    }
                }
            }
        }
        boolean hasError;
        // A timer save only computes the error flag. Any other save also goes through
        // updateForMode, which can redraw the error view or the submitted state.
        if(saveMode != FormSaveMode.SAVE_ON_TIMER) {
            hasError = updateForMode(formMode, numberField);
        } else {
            hasError = hasError(numberField);
        }
        return new CustomSaveResult(hasError, dataToSave, state);
    }


    @Override
    public void scrollIntoView() {
        final View v = this;
        // Posting waits for the pending layout pass, so getTop returns a current value. getTop is
        // this view's offset within its parent.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, v.getTop());
                inputField.requestFocus();
            }
        });
    }

    @Override
    public void handleResult(CustomDataBase data, FormMode formMode, Bundle result) {

    }

    public ContentChangeState getContentState(Data newData) {
        // The stored value's Double.toString and the raw box text are compared as strings, and a
        // box holding only the separator or a minus sign counts as empty.
        Double oldData = newData != null ? ((NumberData) newData).getValue() : null;
        String oldValue = oldData != null ? oldData.toString() : null;

        boolean newBoolean = inputField != null && !TextUtils.isEmpty(inputField.getText()
                .toString());
        if (newBoolean) {
            newBoolean = !inputField.getText()
                    .toString()
                    .equals(decimalSeparator)
                    && !inputField.getText()
                    .toString()
                    .equals("-");
        }
        String newValue = newBoolean ? inputField.getText()
                .toString() : null;
        boolean isOldData = !TextUtils.isEmpty(oldValue);
        boolean isNewData = !TextUtils.isEmpty(newValue);

        // Both empty gives NOT_CHANGED_AND_EMPTY; stored but cleared gives CHANGED_AND_EMPTY; new
        // text with no stored value, or with different text, gives CHANGED; identical text gives
        // NOT_CHANGED.
        if (!isOldData && !isNewData) {
            return ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
        } else if (isOldData && !isNewData) {
            return ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
        } else if (!isOldData) {
            return ContentChangeState.CONTENT_CHANGED;
        } else if (oldValue.equals(newValue)) {
            return ContentChangeState.CONTENT_NOT_CHANGED;
        } else {
            return ContentChangeState.CONTENT_CHANGED;
        }
    }

    private boolean updateForMode(FormMode formMode, NumberField question) {
        // Computes the error flag first. SUBMITTED shows the read-only state, and ERROR_MODE
        // stores the mode so the watcher starts checking; any other mode only returns the flag.
        boolean hasError = hasError(question);
        switch (formMode) {
            case SUBMITTED:
                showSubmittedState();
                break;
            case ERROR_MODE:
                this.formMode = formMode;
                // An empty box shows the required warning, and otherwise the hint text. The error
                // view stays hidden when hasError is false.
                if(TextUtils.isEmpty(inputField.getText().toString())) {
                    showError(hasError, context.getString(R.string.warning_required));
                } else {
                    showError(hasError, "");
                }
                break;
        }
        return hasError;
    }

    public void showSubmittedState() {
        // A filled field stays visible but is disabled; an empty one is replaced by the no-value
        // view.
        if(!TextUtils.isEmpty(inputField.getText().toString()))  {
            inputField.setFocusable(false);
            inputField.setEnabled(false);
        } else {
            inputField.setVisibility(GONE);
            noValueView.setVisibility(VISIBLE);
        }
    }

    // True when the input is required but empty or falls outside the configured limits.
    private boolean hasError(NumberField field) {

        // Starts as true, so a required field with an empty box returns it without any range
        // check.
        boolean hasError = true;
        if (!field.getIsRequired() || !TextUtils.isEmpty(inputField.getText().toString())) {
            // Refreshes comparisonType and the bounds before checkValue uses them.
            updateComparison(field.getConfig(), field.getIsRequired());
            try {
                if (!TextUtils.isEmpty(inputField.getText().toString())) {
                    double inputNumber = Double.parseDouble(inputField.getText().toString());
                    if (!checkValue(lowerBound, upperBound, inputNumber)) {
                        return hasError;
                    }
                }
            } catch (NumberFormatException e) {
                LOG.error("Forms", "unable to parse String to Double", e.getMessage());
            }
            hasError = false;
        }
        return hasError;
    }

    private void showError(boolean hasError, final String value) {
        // Visibility and the field's error look change at once. The text is set in a posted
        // runnable, so it lands after the current UI work, and the last posted call decides the
        // shown text.
        int visibility = hasError ?  VISIBLE :  GONE;
        errorView.setVisibility(visibility);
        inputField.setViewAtError(hasError);
        errorView.post(new Runnable() {
            @Override
            public void run() {
                String text = !TextUtils.isEmpty(value)? value : hintText;
                errorView.setText(text);
            }
        });
    }

    private void updateComparison(NumberFieldConfig config, boolean isRequired) {
        Double lowerValue = null, upperValue = null;
        boolean isNot = false;
        boolean lowerValueIncluded = false, upperValueIncluded = false;
        Limit min = config.getMin();
        Limit max = config.getMax();
        // Reads the same limits as buildHint, but chooses a comparisonType instead of a hint.
        isNot = config.getNot() != null ? config.getNot() : false;
        if (min != null) {
            lowerValueIncluded = min.getInclusive();
            lowerValue = min.getValue();
        }
        if (max != null) {
            upperValueIncluded = max.getInclusive();
            upperValue = max.getValue();
        }

        // An optional field with an empty box gets NONE, whatever its limits are.
        if (!isRequired && TextUtils.isEmpty(inputField.getText().toString())) {
            comparisonType = ComparisonType.NONE;
        } else if (lowerValue != null && upperValue != null) {
            // A two-limit pair that fits neither shape, such as min 1 inclusive with max 5
            // exclusive, keeps the earlier comparisonType and bounds.
            if ((lowerValue.doubleValue() != upperValue.doubleValue()) && (!lowerValueIncluded && !upperValueIncluded)) {
                // Orders the pair, so min 10 with max 2 gives lowerBound 2 and upperBound 10.
                lowerBound = lowerValue.doubleValue() < upperValue.doubleValue() ? lowerValue : upperValue;
                upperBound = upperValue.doubleValue() > lowerValue.doubleValue() ? upperValue : lowerValue;
                if (isNot) {
                    comparisonType = ComparisonType.NOT_IN_BETWEEN;
                } else {
                    comparisonType = ComparisonType.IN_BETWEEN;
                }

            } else if ((lowerValue.doubleValue() == upperValue.doubleValue()) && (lowerValueIncluded && upperValueIncluded)) {
                lowerBound = lowerValue.doubleValue() < upperValue.doubleValue() ? lowerValue : upperValue;
                upperBound = upperValue.doubleValue() > lowerValue.doubleValue() ? upperValue : lowerValue;
                if (isNot) {
                    comparisonType = ComparisonType.NOT_EQUAL_TO;
                } else {
                    comparisonType = ComparisonType.EQUAL_TO;
                }
            }
        } else if (lowerValue != null) {
            // Only a min is set, so upperBound keeps whatever value it already had.
            lowerBound = lowerValue;
            if (min.getInclusive()) {
                comparisonType = ComparisonType.GREATER_THAN_OR_EQUAL_TO;

            } else {
                comparisonType = ComparisonType.GREATER_THAN;

            }
        } else if (upperValue != null) {
            // Only a max is set, so lowerBound keeps whatever value it already had.
            upperBound = upperValue;
            if (max.getInclusive()) {
                comparisonType = ComparisonType.LESS_THAN_OR_EQUAL_TO;

            } else {
                comparisonType = ComparisonType.LESS_THAN;
            }
        } else {
            comparisonType = ComparisonType.NONE;
        }
    }

    /**
     * comparisonType is NONE until updateComparison picks another type. NONE accepts everything.
     */
    private boolean checkValue(Double lowerBound, Double upperBound, double inputNumber) {
        // Each case reads only the bound its type needs. For example, GREATER_THAN reads
        // lowerBound alone, so a null upperBound is never unboxed there.
        boolean isValid = true;
        switch (comparisonType) {
            case GREATER_THAN:
                if (inputNumber > lowerBound) {
                    isValid = true;
                } else {
                    isValid = false;
                }
                break;
            case GREATER_THAN_OR_EQUAL_TO:
                if (inputNumber >= lowerBound) {
                    isValid = true;
                } else {
                    isValid = false;
                }
                break;
            case LESS_THAN:
                if (inputNumber < upperBound) {
                    isValid = true;
                } else {
                    isValid = false;
                }
                break;
            case LESS_THAN_OR_EQUAL_TO:
                if (inputNumber <= upperBound) {
                    isValid = true;
                } else {
                    isValid = false;
                }
                break;
            case EQUAL_TO:
                // EQUAL_TO and NOT_EQUAL_TO compare with upperBound, which equals lowerBound for
                // these types.
                if (inputNumber == upperBound) {
                    isValid = true;
                } else {
                    isValid = false;
                }
                break;
            case NOT_EQUAL_TO:
                if (inputNumber != upperBound) {
                    isValid = true;
                } else {
                    isValid = false;
                }
                break;
            case IN_BETWEEN:
                // IN_BETWEEN excludes both ends: with bounds 1 and 5, 3 passes, while 1 and 5
                // fail.
                if(inputNumber > lowerBound && inputNumber < upperBound) {
                    isValid = true;
                } else {
                    isValid = false;
                }
                break;
            case NOT_IN_BETWEEN:
                // NOT_IN_BETWEEN accepts the ends: with bounds 1 and 5, the values 1, 5 and 7
                // pass, while 3 fails.
                if(inputNumber >= upperBound || inputNumber <= lowerBound) {
                    isValid = true;
                } else {
                    isValid = false;
                }
                break;
            case NONE:
                isValid =
                        true;
                break;
            default:
                isValid = false;
                break;

        }
        return isValid;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Saves the raw text, not a parsed value, so a partial entry such as "-" survives
        // recreation.
        return new NumberFieldState(superState, inputField.getText()
                .toString());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Any state not made by this class goes straight to the superclass.
        if (!(state instanceof NumberFieldState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        NumberFieldState customState = (NumberFieldState) state;
        super.onRestoreInstanceState(customState.getSuperState());
        // setText fires the text watcher, so a restored field whose mode is ERROR_MODE is
        // validated again.
        inputField.setText(customState.text);

    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Each instance inflates the same layout, so child ids repeat across fields. Freezing only
        // this view keeps one field's text from being restored into another, and NumberFieldState
        // carries the text instead.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(final SparseArray<Parcelable> container) {
        // Thaws only this view, matching the save side, so child views never read state saved
        // under a shared id.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    public void setAutomationParams(Field field) {
        if(AppUtils.isInternalBuild()) {
            if(field.getName() != null) {
                field.getName();
            }
        }
    }


    /**
     * The parcel layout is the superclass state followed by the text. The Parcel constructor reads
     * in that order, matching writeToParcel.
     */
    private static class NumberFieldState extends BaseSavedState {

        public static final Parcelable.Creator<NumberFieldState> CREATOR =
                new Parcelable.Creator<NumberFieldState>() {

                    @Override
                    public NumberFieldState createFromParcel(Parcel source) {
                        return readFromParcel(source);
                    }

                    @Override
                    public NumberFieldState[] newArray(int size) {
                        return newTypedArray(size);
                    }

                    public NumberFieldState readFromParcel(Parcel in) {

                        return new NumberFieldState(in);
                    }

                    public NumberFieldState[] newTypedArray(int size) {

                        return new NumberFieldState[size];
                    }
                };
        private String text;

        public NumberFieldState(Parcelable superState, String text) {
            super(superState);
            this.text = text;
        }

        public NumberFieldState(Parcel in) {
            super(in);
            this.text = in.readString();
        }

        @Override
        public int describeContents() {

            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(text);
        }
    }
    /**
     * NONE accepts any value. The types follow the limit shapes in updateComparison: one bound,
     * equal inclusive bounds, or distinct exclusive bounds, each with its "not" form where there
     * is one.
     */
    private enum ComparisonType {
        NONE, GREATER_THAN, GREATER_THAN_OR_EQUAL_TO,
        LESS_THAN, LESS_THAN_OR_EQUAL_TO, EQUAL_TO, NOT_EQUAL_TO, IN_BETWEEN ,NOT_IN_BETWEEN
    }
}
