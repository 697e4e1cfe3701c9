/*
 * Base for form field views: a subclass inflates its layout and then calls bindField, which fills
 * the shared heading label, description, help marker and error-view content description from a
 * Field. findScrollView walks up from the container a field is added to and returns the enclosing
 * CustomScrollview, or null after logging which link was missing. The abstract methods are the
 * operations each field type must supply for saving, scrolling, handling returned results and
 * automation.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.helpers.FormFieldHelper;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.view.custom.CustomScrollview;

import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.Help;

/**
 * Base class for all form fields classes
 */
public abstract class CustomFormFieldView extends LinearLayout {

    private static final Logger logger = Logger.forClass(CustomFormFieldView.class);

    public CustomFormFieldView(Context context) {
        super(context);
    }

    /**
     * When detail is null or empty, the description view is left untouched and keeps whatever
     * visibility the layout gives it.
     */
    private void bindDescription(View root, String detail, String name) {

        if (!TextUtils.isEmpty(detail)) {
            TextView tvDetail = ViewUtils.findView(root, R.id.field_description);

            if (AppUtils.isInternalBuild()) {
                tvDetail.setContentDescription("field_description_" + name);
            }

            tvDetail.setVisibility(VISIBLE);
            tvDetail.setText(detail);
        }
    }

    /**
     * The root's tag and this view's content description both become the field id, and a null name
     * is bound as an empty label.
     */
    protected void bindField(final Context context, final View root, final Field field) {

        if (field != null) {

            setContentDescription(field.getId());

            TextView label = ViewUtils.findView(root, R.id.field_heading_label);
            String name = field.getName() == null ? "" : field.getName();

            bindDescription(root, field.getDetail(), name);
            bindHelp(context, root, field.getHelp(), name);

            root.setTag(field.getId());
            if (field.getIsRequired()) {
                // Required fields get a spannable label built by the helper; other fields show the
                // plain name.
                label.setText(FormFieldHelper.buildRequiredLabel(context, name), TextView.BufferType.SPANNABLE);
            } else {
                label.setText(name);
            }

            TextView errorView = ViewUtils.findView(root, R.id.field_error_message_view);
            // The error view may be missing from a layout, so it is labeled only when found.
            if (errorView != null)
                errorView.setContentDescription(name);
        }
    }

    protected void bindHelp(final Context context, final View root, final Help help, String name) {

        // The marker is shown and made clickable only when the help text is non-empty; a click
        // opens a dialog with that text.
        if (help != null && !TextUtils.isEmpty(help.getText())) {
            View helpMarker = ViewUtils.findView(root, R.id.field_help_marker);

            if (AppUtils.isInternalBuild()) {
                helpMarker.setContentDescription("field_help_marker_" + name);
            }

            helpMarker.setVisibility(VISIBLE);
            helpMarker.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    FormFieldHelper.showHelpDialog(context, help.getText());
                }
            });
        }

    }

    /**
     * Finds scroll view for the field
     */
    protected CustomScrollview findScrollView(ViewGroup parent) {

        // Checks two levels: the container's grandparent, and, when that is not a
        // CustomScrollview, the next ancestor up. Each missing link is logged and leaves the
        // result null.
        CustomScrollview scrollView = null;

        ViewGroup rootViewGroup = parent;

        if (rootViewGroup == null) {
            logger.error("Field", "view group is null.");
        } else {

            ViewGroup parentRoot = (ViewGroup) rootViewGroup.getParent();
            if (parentRoot == null) {
                logger.error("Field", "parent view group is null.");
            } else {

                ViewGroup parentViewGroup = (ViewGroup) parentRoot.getParent();
                if (parentViewGroup == null) {
                    logger.error("Field", "field grand parent view group is null.");
                } else if (parentViewGroup instanceof CustomScrollview) {
                    scrollView = (CustomScrollview) parentViewGroup;
                } else {

                    scrollView = (CustomScrollview) parentViewGroup.getParent();
                    if (scrollView == null) {
                        logger.error("Field", "multi page parent scroll view is null.");
                    }
                }
            }
        }
        return scrollView;

    }

    /**
     * Returns the error flag, any new content, and the change state for one field.
     */
    public abstract CustomSaveResult saveData(Data customData, FormMode mode, FormSaveMode saveMode);

    public abstract void scrollIntoView();

    public abstract void handleResult(CustomDataBase customDataBase, FormMode mode, Bundle result);

    public abstract void setAutomationParams(Field field);

}
