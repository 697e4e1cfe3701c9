/*
 * Shows a single-choice form field backed by a one-entry string list. Construction reads the field
 * definition and its stored list value, shows the first stored entry, and collects option names
 * from the config in sorted order. In modes other than SUBMITTED, a tap opens a DropDownFragment
 * with those options; the select and clear callbacks update the text and reapply the current mode.
 * saveData compares the shown text with the serialized data's first entry to set the change state,
 * and builds new list data only when the content changed. Validation runs as a task posted to the
 * text view and reports its result to the form controller by field id.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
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
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.view.custom.CustomLinearLayout;
import com.bradarex.customworkflow.view.custom.CustomScrollview;
import com.bradarex.customworkflow.view.custom.ViewState;

import io.swagger.client.model.Data;
import io.swagger.client.model.DropDownField;
import io.swagger.client.model.DropDownFieldConfig;
import io.swagger.client.model.Field;
import io.swagger.client.model.ListData;
import io.swagger.client.model.Option;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View for a dropdown item.
 */
public class DropDownFieldView extends CustomFormFieldView implements View.OnClickListener, DropDownFragment.DropDownListener {

    private static final Logger LOG = Logger.forClass(DropDownFieldView.class);
    private static final String TAG = DropDownFieldView.class.getSimpleName();

    private TextView errorMessageView;
    private TextView noValueView;
    private TextView valueText;
    private CustomLinearLayout textViewParent;

    /**
     * Set from the field's isRequired flag in populate, and left false when the field is null.
     */
    private boolean required = false;
    /**
     * Option display names in sorted order. They are filled once in populate and passed to the
     * dropdown fragment on every click.
     */
    private ArrayList<String> options = new ArrayList<>();
    private String fieldId;
    private DropDownField dropDownField;
    private ListData listData;
    private FormMode formMode;
    private Context context;
    private FragmentManager fragmentManager;
    private ControllerListener formController;
    private CustomScrollview scrollView;

    /**
     * The field must be a DropDownField and the stored data a ListData, or the casts below throw.
     */
    public DropDownFieldView(Context context, CustomFieldBase dataBase, FormMode formMode, ViewGroup rootView, FragmentManager manager, ControllerListener formController) {
        super(context);

        dropDownField = (DropDownField) dataBase.getField();
        listData = (ListData) dataBase.getDataBase().getData();
        this.formMode = formMode;
        this.context = context;
        this.fragmentManager = manager;
        this.formController = formController;
        this.scrollView = findScrollView(rootView);

        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's children children of this view,
        // which initViews then looks up by id, so this must run first.
        inflater.inflate(R.layout.drop_down_field_view, this, true);
        initViews();
    }

    private void initViews() {
        textViewParent = ViewUtils.findView(this, R.id.dropdown_text_view_parent);
        valueText = ViewUtils.findView(this, R.id.dropdown_text_view);
        errorMessageView = ViewUtils.findView(this, R.id.field_error_message_view);
        noValueView = ViewUtils.findView(this, R.id.dropdown_no_value_submitted);

        // populate runs before applyMode so that required and fieldId are already set when
        // validation runs in ERROR_MODE.
        bindField(context, this, dropDownField);
        populate();

        if (formMode != FormMode.SUBMITTED) {
            bindClick();
            // while editable, show a single ellipsized line.
            valueText.setSingleLine(true);
            valueText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            valueText.setSingleLine(false);
        }
        // populate posts its text update before applyMode posts validation. Both tasks queue on
        // the same view in that order, so validation sees the stored value.
        applyMode(formMode);
    }

    private void bindClick() {
        valueText.setOnClickListener(this);
    }

    private void populate() {

        if (dropDownField != null) {
            required = dropDownField.getIsRequired();
            fieldId = dropDownField.getId();

            // grab the value from the field's listData object.  Using the source object for populating values.
            String value = "";
            // Only the first entry of the stored list is read. A non-null but empty list is
            // treated as no value.
            if (listData != null && listData.getValue() != null && !listData.getValue().isEmpty()) {
                // For a stored list ["Red", "Blue"], the field shows "Red".
                value = listData.getValue().get(0);
            }

            if (!TextUtils.isEmpty(value)) {
                final String valueFinal = value;
                // The text is set by a posted task, so code that reads valueText right after
                // construction still sees empty text.
                valueText.post(new Runnable() {
                    @Override
                    public void run() {
                        valueText.setText(valueFinal);
                    }
                });
            }

            DropDownFieldConfig dropDownFieldConfig = dropDownField.getConfig();

            if (dropDownFieldConfig != null) {
                List<Option> optionsList;
                // Null options give an empty list, so the dialog opens with no choices.
                if (dropDownFieldConfig.getOptions() != null) {
                    optionsList = dropDownFieldConfig.getOptions();
                } else {
                    optionsList = new ArrayList<>();
                }

                // The list is sorted before the names are copied, so options follows the helper's
                // order.
                CustomFormHelper.sortOptions(optionsList);

                for (Option option : optionsList) {
                    options.add(option.getName());
                }
            } else {
                LOG.error(TAG, "Dropdown field config is null");
            }

        } else {
            LOG.error(TAG, "Dropdown serialized object is null.");
        }
    }

    @Override
    public CustomSaveResult saveData(Data serializedData, FormMode formMode, FormSaveMode formSaveMode) {
        // The save's mode replaces the stored one, and later clear or select callbacks apply this
        // new mode.
        this.formMode = formMode;
        ContentChangeState contentChangeState = getContentChange(serializedData);

        // Saves on the timer skip applyMode, so an autosave neither shows validation errors nor
        // switches to the submitted look.
        if (formSaveMode != FormSaveMode.SAVE_ON_TIMER) {
            applyMode(formMode);
        }

        // get the value and construct the ListData object
        String value = TextUtils.isEmpty(valueText.getText().toString()) ? "" : valueText.getText().toString();
        ListData updatedListData = null;

        // Only CONTENT_CHANGED builds new data. For example, a source of "Red" with empty text
        // gives CONTENT_CHANGED_AND_EMPTY and returns null data.
        if (contentChangeState == ContentChangeState.CONTENT_CHANGED) {
            updatedListData = new ListData();

            // list data expects a list of strings.
            List<String> values = Collections.singletonList(value);

            updatedListData.setValue(values);
            updatedListData.setFieldId(dropDownField.getId());
        }

        // The error flag depends only on required and emptiness, not on the change state, so an
        // unchanged but empty required field still reports an error.
        Boolean markedAsError = required && TextUtils.isEmpty(value);
        return new CustomSaveResult(markedAsError, updatedListData, contentChangeState);
    }

    private void applyMode(FormMode mode) {
        // Any other mode leaves the view as it is.
        switch (mode) {
            case ERROR_MODE:
                validate();
                break;
            case SUBMITTED:
                showSubmittedState();
                break;
        }
    }

    public void showSubmittedState() {
        // This reads the listData captured at construction together with the current text, so a
        // value picked after load also hides the "no value" view.
        if ((listData == null || listData.getValue() == null || listData.getValue().isEmpty())
                && TextUtils.isEmpty(valueText.getText())) {
            // With no value at all, the value row is hidden and the no-value view shown. Otherwise
            // the row stays visible but is disabled, made unfocusable and stripped of its compound
            // drawables.
            noValueView.setVisibility(View.VISIBLE);
            textViewParent.setVisibility(View.GONE);
        } else {
            valueText.setFocusable(false);
            valueText.setEnabled(false);
            textViewParent.setEnabled(false);
            textViewParent.setFocusable(false);
            valueText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void validate() {
        // Posting puts this check after any pending text update, so it reads the text the user
        // will see.
        valueText.post(new Runnable() {
            @Override
            public void run() {
                boolean isRequiredNotMet = required && TextUtils.isEmpty(valueText.getText());
                if (isRequiredNotMet) {
                    textViewParent.setViewState(ViewState.ERROR);
                } else {
                    textViewParent.setViewState(ViewState.NORMAL);
                }
                // The controller gets the field id and true when the required value is missing.
                formController.setOption(fieldId, isRequiredNotMet);
                showError(isRequiredNotMet);
            }
        });
    }

    private void showError(Boolean showError) {
        if (showError) {
            errorMessageView.setText(context.getString(R.string.warning_required));
            errorMessageView.setVisibility(View.VISIBLE);
        } else {
            errorMessageView.setText("");
            errorMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void scrollIntoView() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // The scroll target is this view's top offset within its parent. Focus then moves
                // to the value row.
                scrollView.smoothScrollTo(0, getTop());
                textViewParent.requestFocus();
            }
        });
    }

    @Override
    public void handleResult(CustomDataBase resultDataBase, FormMode formMode, Bundle result) {
    }

    /**
     * Compares the first entry of the serialized data with the current text, treating null and ""
     * alike. For example, null vs "Red" gives CONTENT_CHANGED, "Red" vs "Red" gives
     * CONTENT_NOT_CHANGED, "Red" vs "Blue" gives CONTENT_CHANGED, and both empty gives
     * CONTENT_NOT_CHANGED_AND_EMPTY.
     */
    public ContentChangeState getContentChange(Data serializedData) {
        String sourceValue = null;

        // Non-null serialized data must be a ListData, or the cast throws.
        if (serializedData != null && ((ListData)serializedData).getValue() != null
                && !((ListData)serializedData).getValue().isEmpty()) {
            sourceValue = ((ListData)serializedData).getValue().get(0);
        }

        String editedValue = null;
        if (!TextUtils.isEmpty(valueText.getText().toString())) {
            editedValue = valueText.getText().toString();
        }

        boolean isSourceNotNull = !TextUtils.isEmpty(sourceValue);
        boolean isEditedNotNull = !TextUtils.isEmpty(editedValue);

        if (!isSourceNotNull && !isEditedNotNull) {
            return ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
        } else if (isSourceNotNull && !isEditedNotNull) {
            return ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
        } else if (!isSourceNotNull) {
            return ContentChangeState.CONTENT_CHANGED;
        }

        // Reached only when both values are non-empty. The comparison is exact and case-sensitive.
        return sourceValue.equals(editedValue)
                ? ContentChangeState.CONTENT_NOT_CHANGED
                : ContentChangeState.CONTENT_CHANGED;
    }

    @Override
    public void onClick(View view) {
        showDropDownDialog();
    }

    private void showDropDownDialog() {
        // The fragment receives the sorted option names, the current text and the title resource.
        DropDownFragment dropDownFragment = DropDownFragment.newInstance(options, valueText.getText().toString(), R.string.dropdown_title);
        dropDownFragment.setListener(this);
        dropDownFragment.show(fragmentManager, TAG);
    }

    @Override
    public void onClearClicked() {
        // After clearing, applyMode re-runs validation in ERROR_MODE, so a required field shows
        // its error at once.
        valueText.setText("");
        valueText.clearFocus();
        applyMode(formMode);
    }

    @Override
    public void onCancelClicked() {
        // no-op
    }

    @Override
    public void onItemSelected(String selectedValue) {
        // The chosen name replaces the text, and in ERROR_MODE revalidation clears a previous
        // required error.
        valueText.setText(selectedValue);
        applyMode(formMode);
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
