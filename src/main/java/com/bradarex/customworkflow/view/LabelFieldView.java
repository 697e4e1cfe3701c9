/*
 * Shows static text from a label field's config and turns web addresses, email addresses and phone
 * numbers in it into links. It takes no input, so saveData returns the incoming data with no error
 * and CONTENT_NOT_CHANGED, and the result and scroll callbacks do nothing.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.utils.AppUtils;

import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.LabelField;
import io.swagger.client.model.LabelFieldConfig;

/**
 * View for a label item.
 */
public class LabelFieldView extends CustomFormFieldView {

    private TextView labelView;
    private LabelFieldConfig labelConfig;
    private LabelField labelField;

    private FormMode formMode;
    private Context context;

    public LabelFieldView(Context context, CustomFieldBase dataBase, FormMode formMode) {
        super(context);

        labelField = (LabelField) dataBase.getField();
        labelConfig = labelField.getConfig();
        this.formMode = formMode;
        this.context = context;

        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.label_field_view, this, true);

        // Runs after inflation because bindLabel looks up the label view by id.
        bindLabel(labelField, this.formMode);
    }

    private void bindLabel(LabelField field, FormMode formMode) {
        labelView = ViewUtils.findView(this, R.id.label_field_input);
        labelView.setEnabled(true);

        if (field != null) {
            // A missing label value is shown as empty text.
            String value = labelConfig.getLabelValue() != null ? labelConfig.getLabelValue() : "";
            labelView.setText(value);
            // Linkify scans the text already set, so it must follow setText.
            Linkify.addLinks(labelView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            bindField(context, this, field);
        }
    }

    @Override
    public CustomSaveResult saveData(Data serializedData, FormMode formMode, FormSaveMode formSaveMode) {
        // The data passes through unchanged, so this field never alters saved content or blocks a
        // save.
        return new CustomSaveResult(false, serializedData, ContentChangeState.CONTENT_NOT_CHANGED);
    }

    @Override
    public void handleResult(CustomDataBase resultDataBase, FormMode formMode, Bundle result) {
    }

    @Override
    public void scrollIntoView() {
    }

    @Override
    public void setAutomationParams(Field field) {
        if (AppUtils.isInternalBuild() == true) {
            if (field.getName() != null) {
                field.getName();
            }
        }
    }
}
