/*
 * A form field that lets the user pick a currency and type an amount, bound to a CurrencyField
 * definition and the stored MoneyData for it. The constructor inflates the layout, and initViews
 * then fills the views from the stored value and the allowed-currency config, adds input listeners
 * unless the form is submitted, and applies the form mode. While the user types, a text watcher
 * enforces the digit limits and, in error mode, re-runs validation, which reports the error state
 * to the controller under the field id. saveData calls detectChange to compare the typed amount
 * with the stored data and builds new MoneyData only when the amount changed. Instance state holds
 * only the amount text, and child views do not save their own state.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.backend.CurrencyRepository;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.NumberFormatUtils;
import com.bradarex.customworkflow.view.custom.CustomEditText;
import com.bradarex.customworkflow.view.custom.CustomScrollview;
import com.bradarex.customworkflow.view.custom.CustomTextView;

import io.swagger.client.model.CurrencyField;
import io.swagger.client.model.CurrencyFieldConfig;
import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.MoneyData;
import io.swagger.client.model.MoneyDataValue;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class displays the currency field view. This view is included in forms constructed by custom forms
 */
public class CurrencyFieldView extends CustomFormFieldView implements View.OnClickListener, View.OnFocusChangeListener, DropDownFragment.DropDownListener {

    private static final Logger logger = Logger.forClass(CurrencyFieldView.class);

    private static final String tag = CurrencyFieldView.class.getSimpleName();

    private CustomTextView currencyDropdownView;
    private CustomEditText amountEditText;
    private TextView errorMessageView;
    private TextView noValueView;
    private CustomScrollview scrollView;

    private FormMode formMode;
    private Context context;
    private FragmentManager fragmentManager;
    private CurrencyField currencyField;
    private MoneyData moneyData;
    /**
     * Filled from the default locale in bindValues; stripGrouping and every parse of the typed
     * amount use these separators, so they must be set before any text is read.
     */
    private String decimalSeparator;
    private String groupingSeparator;
    /**
     * Allowed currency codes, filled in bindValues from the config; the first entry is the default
     * currency and the one onClearClicked resets to.
     */
    private ArrayList<String> currencyList;
    /**
     * Text as it stood before the latest edit, captured by the text watcher; showLimitError puts
     * it back when an edit breaks the digit limits.
     */
    private String previousText;
    private InputMethodManager inputMethodManager;
    /**
     * Key under which validate reports this field's error state to the controller.
     */
    private String fieldId;
    private boolean required = false;
    private ControllerListener controller;

    /**
     * Fields are assigned before the layout is inflated because initViews reads currencyField,
     * moneyData, formMode and context straight away.
     */
    public CurrencyFieldView(Context context, CustomFieldBase customField, FormMode formMode, ViewGroup viewContainer, FragmentManager fragmentManager, ControllerListener controller) {
        super(context);
        this.currencyField = (CurrencyField) customField.getField();
        this.moneyData = (MoneyData) customField.getDataBase().getData();
        this.formMode = formMode;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.controller = controller;
        scrollView = findScrollView(viewContainer);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.currency_field_view, this, true);
        initViews();
    }

    /**
     * Views are looked up first because every later step writes to them; listeners are added only
     * outside SUBMITTED mode, and applyMode runs last so it sees the bound values.
     */
    private void initViews() {
        currencyDropdownView = ViewUtils.findView(this, R.id.currency_dropdown_text_view);
        amountEditText = ViewUtils.findView(this, R.id.currency_edit_txt_view);
        errorMessageView = ViewUtils.findView(this, R.id.field_error_message_view);
        noValueView = ViewUtils.findView(this, R.id.currency_field_no_value_submitted);

        bindField(context, this, currencyField);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        bindValues();
        if (formMode != FormMode.SUBMITTED) {
            addListeners();
        }
        applyMode(formMode);
    }

    /**
     * Binds values to text views
     */
    private void bindValues() {
        // Separators of the default locale; in a locale using "." for grouping and "," for
        // decimals, "1.234,50" later becomes "1234,50" and then "1234.50" for parsing.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        groupingSeparator = Character.toString(symbols.getGroupingSeparator());
        decimalSeparator = Character.toString(symbols.getDecimalSeparator());
        if (currencyField != null) {

            required = currencyField.getIsRequired();
            fieldId = currencyField.getId();

            //display values
            final MoneyDataValue moneyDataValue = moneyData != null ? moneyData.getValue() : null;

            if (moneyDataValue != null) {
                final String currency = moneyDataValue.getCurrency().toString();
                final String amount = moneyDataValue.getAmount() != null ? moneyDataValue.getAmount().toString() : "";

                // Both setText calls are posted to run later from the view's message queue, after
                // initViews has added the text watcher, so the watcher also sees the initial
                // amount.
                currencyDropdownView.post(new Runnable() {
                    @Override
                    public void run() {
                        currencyDropdownView.setText(currency);
                    }
                });
                amountEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        amountEditText.setText(NumberFormatUtils.formatNumberToTwoDecimals(amount));
                    }
                });
            }

            // Stays 0 when the config or its allowed list is null, and then no default currency is
            // shown.
            int currencyListSize = 0;
            //Currency
            CurrencyFieldConfig currencyConfig = currencyField.getConfig();
            if (currencyConfig != null) {
                List<CurrencyFieldConfig.AllowedCurrencyEnum> currencies = currencyConfig.getAllowedCurrency();

                if (currencies != null) {
                    List<String> allowedCurrencies = new ArrayList<>();
                    // An empty allowed list is taken to mean every currency, which is read from
                    // CurrencyRepository.
                    if (currencies.size() > 0){
                        for (CurrencyFieldConfig.AllowedCurrencyEnum currency : currencies) {
                            allowedCurrencies.add(currency.toString());
                        }
                    }else{
                        //Empty currency list means - Allow all currencies
                        logger.detail(tag, "empty currency list. add all currency.");
                        allowedCurrencies.addAll(CurrencyRepository.getInstance().getCurrencies());
                    }

                    currencyList = new ArrayList(allowedCurrencies);
                    currencyListSize = currencyList.size();
                    // With a single currency the arrow drawables are removed, the text is greyed
                    // and no click listener is set, so the currency can't be changed.
                    if (currencyListSize == 1) {
                        currencyDropdownView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        currencyDropdownView.setTextColor(ContextCompat.getColor(context, R.color.text_grey_light));

                    } else if (formMode != FormMode.SUBMITTED) {
                        currencyDropdownView.setOnClickListener(this);
                    }
                }

                // The first allowed currency is shown only when nothing is stored; a stored value
                // keeps its own currency.
                if (moneyDataValue == null && currencyListSize > 0) {
                    currencyDropdownView.post(new Runnable() {
                        @Override
                        public void run() {
                            currencyDropdownView.setText(currencyList.get(0));
                        }
                    });
                }

            } else {
                logger.error(tag, "currency config is null.");
            }
        } else {
            logger.error(tag, "currency serialized object is null.");
        }
    }

    private void addListeners() {
        amountEditText.addTextChangedListener(getTextWatcher());
        amountEditText.setOnFocusChangeListener(this);
    }

    /**
     * Apply the mode for the field view
     *
     * @param mode : Constant for the form mode
     */
    private Boolean applyMode(FormMode mode) {
        Boolean isError = false;
        switch (mode) {
            case SUBMITTED:
                showSubmitted();
                break;
            case ERROR_MODE:
                isError = validate();
                break;
        }
        return isError;
    }

    /**
     * when showing submitted form, disables the fields.
     */
    public void showSubmitted() {
        // With no stored amount the inputs are hidden and the no-value text shown; otherwise both
        // inputs stay visible but can't be focused or edited.
        if (moneyData == null || moneyData.getValue() == null || moneyData.getValue().getAmount() == null) {
            currencyDropdownView.setVisibility(GONE);
            amountEditText.setVisibility(GONE);
            noValueView.setVisibility(VISIBLE);
        } else {
            currencyDropdownView.setFocusable(false);
            amountEditText.setFocusable(false);
            currencyDropdownView.setEnabled(false);
            amountEditText.setEnabled(false);
            currencyDropdownView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public CustomSaveResult saveData(Data data, FormMode formMode, FormSaveMode formSaveMode) {
        this.formMode = formMode;

        final ContentChangeState changeState = detectChange(data);
        MoneyData savedData = null;

        final String amount = TextUtils.isEmpty(amountEditText.getText().toString()) ? "" : amountEditText.getText().toString();

        if (changeState == ContentChangeState.CONTENT_CHANGED) {
            savedData = new MoneyData();
            MoneyDataValue moneyDataValue = new MoneyDataValue();
            moneyDataValue.setCurrency(MoneyDataValue.CurrencyEnum.valueOf(currencyDropdownView.getText().toString()));
            moneyDataValue.setAmount(Double.parseDouble(stripGrouping(amount).replace(decimalSeparator, ".")));
            savedData.setValue(moneyDataValue);
            savedData.setFieldId(currencyField.getId());
        }

        // Timer saves skip applyMode, so a background save does not redraw validation state while
        // the user edits.
        if (formSaveMode != FormSaveMode.SAVE_ON_TIMER) {
            applyMode(formMode);
        }

        // Reported apart from the change state so the caller can tell a required field was left
        // empty.
        Boolean isRequiredAndEmpty = currencyField.getIsRequired() && TextUtils.isEmpty(amount);
        return new CustomSaveResult(isRequiredAndEmpty, savedData, changeState);
    }

    @Override
    public void handleResult(CustomDataBase customDatabase, FormMode formMode, Bundle resultData) {
        //Currency field does not launch activity.
    }

    @Override
    public void scrollIntoView() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, getTop());
                amountEditText.requestFocus();
            }
        });
    }

    @Override
    public void setAutomationParams(Field field) {
        if (AppUtils.isInternalBuild()) {
            if (field.getName() != null) {
                field.getName();
            }

        }
    }

    /**
     * Detect the change of the form and return the state
     *
     * @param data : Data saved in dataBase
     */
    public ContentChangeState detectChange(Data data) {
        ContentChangeState changeState = null;

        final String amount = TextUtils.isEmpty(amountEditText.getText().toString()) ? "" : amountEditText.getText().toString();
        final MoneyDataValue moneyDataValue = data != null ? ((MoneyData)data).getValue() : null;

        final Double databaseAmount = (moneyDataValue != null && moneyDataValue.getAmount() != null) ? moneyDataValue.getAmount() : null;
        final Double currentAmount = TextUtils.isEmpty(amount) ? null : Double.valueOf(stripGrouping(amount).replace(decimalSeparator, "."));

        //the value is unchanged only if both amounts are present and equal
        boolean isSameValue = databaseAmount != null && currentAmount != null && (Double.compare(databaseAmount, currentAmount) == 0);

        // The states are: nothing stored and empty gives NOT_CHANGED_AND_EMPTY; nothing stored and
        // text present gives CHANGED; a stored amount cleared gives CHANGED_AND_EMPTY; stored and
        // typed amounts compared numerically give CHANGED or NOT_CHANGED. A stored value with a
        // null amount and typed text gives CHANGED.
        if (moneyDataValue == null && TextUtils.isEmpty(amount)) {
            changeState = ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
        } else if ((moneyDataValue == null || moneyDataValue.getAmount() == null) && !TextUtils.isEmpty(amount)) {
            changeState = ContentChangeState.CONTENT_CHANGED;
        } else if (moneyDataValue != null && moneyDataValue.getAmount() != null && TextUtils.isEmpty(amount)) {
            changeState = ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
        } else {
            if (moneyDataValue != null && moneyDataValue.getAmount() != null && !TextUtils.isEmpty(amount) && !isSameValue) {
                changeState = ContentChangeState.CONTENT_CHANGED;
            } else if (moneyDataValue != null && moneyDataValue.getAmount() != null && !TextUtils.isEmpty(amount) && isSameValue) {
                changeState = ContentChangeState.CONTENT_NOT_CHANGED;
            }
        }

        return changeState;
    }

    /**
     * Remove any grouping separators from the amount value
     */
    private String stripGrouping(String amount) {
        // The separator is escaped so replaceAll treats it literally, for example "." would
        // otherwise match any character; "1,234,567.89" becomes "1234567.89".
        String regex = "\\" + groupingSeparator;
        return amount.replaceAll(regex, "");
    }

    @Override
    public void onClick(View v) {
        showCurrencyDialog();
    }

    /**
     * Shows the currency dropdown dialog to user.
     */
    private void showCurrencyDialog() {

        // The dialog gets the allowed list, the current selection and a title; choices come back
        // through onItemSelected and onClearClicked on this view.
        DropDownFragment dropDownFragment = DropDownFragment.newInstance(currencyList, currencyDropdownView.getText().toString(), R.string.select_currency);
        dropDownFragment.setListener(this);
        dropDownFragment.show(fragmentManager, tag);
    }


    @Override
    public void onCancelClicked() {
        // Not required
    }

    @Override
    public void onClearClicked() {
        amountEditText.setText("");
        currencyDropdownView.setText(currencyList.get(0));
        if (formMode == FormMode.ERROR_MODE) {
            updateBackground(false);
        }
    }

    @Override
    public void onItemSelected(String selectedText) {
        currencyDropdownView.setText(selectedText);
    }

    /*
    Creates the text watcher for the amount field
     */
    public TextWatcher getTextWatcher() {
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Saved before each edit so showLimitError can restore the last accepted text.
                previousText = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                String amount = charSequence.toString();
                String workingAmount = stripGrouping(amount);

                //Check if the value is exceeding max limit (13 integral digits, 2 decimal digits)
                if (amount.contains(decimalSeparator)) {
                    // Decimal digits are counted on the raw text and integral digits on the text
                    // without grouping, so "12,345.678" counts 3 decimals and "12345678901234.5"
                    // counts 14 integral digits; either one triggers the limit error.
                    String decimalFraction = amount.substring(amount.indexOf(decimalSeparator));
                    int decimalCount = decimalFraction.length() - 1;

                    String integralFraction = workingAmount.substring(0, workingAmount.indexOf(decimalSeparator));
                    int integralCount = integralFraction.length();
                    if (integralCount > 13 || decimalCount > 2) {
                        showLimitError();
                    }
                } else {

                    // Without a decimal separator the whole ungrouped text is integral, so a 14th
                    // digit triggers the limit error.
                    if (workingAmount.length() > 13) {
                        showLimitError();
                    }
                }

                // Check if the new value is valid
                if (formMode == FormMode.ERROR_MODE) {
                    Boolean invalid = validate();
                    // The background is left alone when the text was empty and still is, so a
                    // no-op edit on an empty field does not change it.
                    if (!(TextUtils.isEmpty(previousText) && TextUtils.isEmpty(amountEditText.getText()))) {
                        updateBackground(invalid);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        return textWatcher;
    }

    private void showLimitError() {
        // Hides the keyboard and shows the limit dialog, then puts back the previous text, which
        // fires the watcher again with text within the limits; clearing focus then runs
        // onFocusChange, which reformats the amount.
        inputMethodManager.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
        String message = context.getString(R.string.currency_value_exceeded_max_limit);
        message = String.format(message);
        DialogFactory.createDialogWithButtonText(context, context.getString(R.string.currency_value_to_long), message, context.getString(R.string.action_ok), null).show();
        amountEditText.setText(previousText);
        amountEditText.clearFocus();
    }

    /**
     * validate the field if it is required
     *
     * @returns true : if field is in error state.
     */
    private Boolean validate() {
        // Only a required field with empty text is in error; the state is pushed to both inputs,
        // to the controller under fieldId, and to the message view.
        boolean isError = false;

        if (required && TextUtils.isEmpty(amountEditText.getText())) {
            isError = true;
        }

        amountEditText.setViewAtError(isError);
        currencyDropdownView.setViewAtError(isError);
        controller.setOption(fieldId, isError);
        showError(isError);
        return isError;
    }

    /**
     * Show the error of the error view
     *
     * @param showError : To show error, set showError to true.
     */
    private void showError(Boolean showError) {
        if (showError) {
            errorMessageView.setText(context.getString(R.string.warning_required));
            errorMessageView.setVisibility(VISIBLE);
        } else {
            errorMessageView.setText("");
            errorMessageView.setVisibility(GONE);
        }
    }

    /**
     * update background according to error or not.
     */
    private void updateBackground(Boolean invalid) {
        // Only the currency dropdown changes; true gives the focused error drawable, false the
        // plain error background.
        if (invalid) {
            currencyDropdownView.setBackground(ContextCompat.getDrawable(context, R.drawable.error_view_focused));
        } else {
            currencyDropdownView.setBackground(ContextCompat.getDrawable(context, R.drawable.error_view_background));
        }
    }

    // Called when the focus state of a view has changed.
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // In error mode, a required empty field gets the focused error background while focused
        // and the plain one after focus leaves.
        if (formMode == FormMode.ERROR_MODE && required) {
            if (amountEditText.getText() == null || TextUtils.isEmpty(amountEditText.getText().toString())) {
                updateBackground(hasFocus);
            }
        }

        // Will format every value to two decimal places after focus is lost
        if (!hasFocus && amountEditText.getText() != null) {
            // On focus loss the text is rewritten to two decimals, and this setText also passes
            // through the text watcher.
            String amount = NumberFormatUtils.formatNumberToTwoDecimals(amountEditText.getText().toString());
            amountEditText.setText(amount);
        }
    }



    /**
     * Saved state holding the text of the amount field
     */
    private static class CurrencyFieldSavedState extends BaseSavedState {
        private String text;

        public CurrencyFieldSavedState(Parcelable parcel, String text) {
            super(parcel);
            this.text = text;
        }

        public CurrencyFieldSavedState(Parcel in) {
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
            dest.writeString(this.text);
        }

        /**
         * Needed to rebuild the state from a parcel; each path ends in the parcel constructor or a
         * plain array.
         */
        public static final Parcelable.Creator<CurrencyFieldSavedState> CREATOR = new Parcelable.Creator<CurrencyFieldSavedState>() {
            @Override
            public CurrencyFieldSavedState createFromParcel(Parcel parcel) {
                return readFromParcel(parcel);
            }

            @Override
            public CurrencyFieldSavedState[] newArray(int size) {
                return createArray(size);
            }

            public CurrencyFieldSavedState readFromParcel(Parcel source) {
                return new CurrencyFieldSavedState(source);
            }

            public CurrencyFieldSavedState[] createArray(int size) {
                return new CurrencyFieldSavedState[size];
            }
        };
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        return new CurrencyFieldSavedState(parcelable, amountEditText.getText().toString());

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State of any other type goes straight to the superclass; otherwise the super state is
        // unwrapped first and the amount text set, which fires the text watcher.
        if (!(state instanceof CurrencyFieldSavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            CurrencyFieldSavedState ss = (CurrencyFieldSavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            amountEditText.setText(ss.text);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state goes into the container, so child views such as the amount
        // text are not saved by their ids and the amount comes back only through
        // CurrencyFieldSavedState.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Matches dispatchSaveInstanceState: child views do not restore their own state, and the
        // amount is restored in onRestoreInstanceState.
        super.dispatchThawSelfOnly(container);
    }
}
