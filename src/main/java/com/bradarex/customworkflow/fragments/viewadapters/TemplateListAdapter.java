/*
 * Binds rows of a cursor over templates, reading the columns _id, formID, formTitle, title,
 * serverId and isFavourite, to list rows with a name, description, favourite checkbox and an open
 * button. newView inflates a row and caches its child views in a holder; bindView copies the row
 * ids into that holder, fills the text and checkbox, and attaches click listeners that read the
 * ids back when clicked. A favourite toggle goes through SyncEngine and, on success, notifies
 * observers of the forms content URI. Opening first looks up the joined template and shows a
 * dialog instead of the form when it has unsupported fields.
 */
package com.bradarex.customworkflow.fragments.viewadapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.TemplateEntity;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.bradarex.customworkflow.helpers.DialogHelper;
import com.bradarex.customworkflow.listener.ThrottledClickListener;
import com.bradarex.customworkflow.utils.AppUtils;

public class TemplateListAdapter extends NullSafeCursorAdapter {

    private Activity activity;
    private WorkflowsDao templateSource;

    public TemplateListAdapter(Activity context,WorkflowsDao templateSource) {

        // Built with a null cursor and no flags, so a cursor has to be supplied later before any
        // row is bound.
        super(context, null, 0);
        activity = context;
        this.templateSource = templateSource;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View template_list_row = layoutInflater.inflate(R.layout.template_list_row, parent,
                false);
        TemplateRowHolder templateRowHolder = new TemplateRowHolder(template_list_row);
        template_list_row.setTag(templateRowHolder);
        return template_list_row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final TemplateRowHolder templateRowHolder = (TemplateRowHolder) view.getTag();
        // Both clickable views carry the cursor position as a tag; the listeners below use the ids
        // stored in the holder rather than these tags.
        templateRowHolder.favoriteBox.setTag(cursor.getPosition());
        templateRowHolder.goToTemplateView.setTag(cursor.getPosition());
        // Ids are copied into the holder because the listeners run later, when the cursor has
        // moved on; a recycled row overwrites them on each bind.
        templateRowHolder.templateId = cursor.getLong(cursor.getColumnIndex
                ("_id"));
        templateRowHolder.formId = cursor.getLong(cursor.getColumnIndex("formID"));

        bindRowData(cursor, templateRowHolder);
        // Listeners are set again on every bind, replacing the previous ones, and they close over
        // the same holder object.
        bindClickListeners(templateRowHolder);
    }

    private void bindClickListeners(final TemplateRowHolder holder) {
        holder.favoriteBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox favoriteBox = (CheckBox) v;
                // By the time onClick runs the checkbox has already toggled, so isChecked is the
                // new wanted state; observers are notified only when setFavourite returns true.
                if (SyncEngine.getInstance().setFavourite(favoriteBox.isChecked(), holder.templateId)) {
                    activity.getContentResolver().notifyChange(WorkflowsDao.getInstance()
                            .getFormsContentUri(), null, false);
                }
            }
        });

        // The open action is given to ThrottledClickListener with 2000 ms, and its work lives in
        // onThrottledClick.
        holder.goToTemplateView.setOnClickListener(new ThrottledClickListener(2000L) {
            @Override
            public void onThrottledClick(View v) {

                // The row's template (joined as "formID"); without one the form is opened directly.
                TemplateEntity templateEntityField = (TemplateEntity) TemplatesDao.getInstance().getById(holder.formId);


                // Only a template that is found and whose sync state is UNSUPPORTED_FIELDS blocks
                // opening; a missing template falls through to the form.
                if (templateEntityField != null && templateEntityField.getSyncState() == BaseEntity.SyncState.UNSUPPORTED_FIELDS) {

                    DialogHelper.showDialog(activity,
                            R.string.unsupported_field_title,
                            R.string.unsupported_field_error,
                            R.string.action_ok);

                } else {

                    // The new form is keyed by the row's _id, not by the joined formID used for
                    // the check above.
                    CustomFormHelper.openFormsPage(activity, FormMode.NEW,
                            holder.templateId);
                }
            }
        });
    }

    private void bindRowData(Cursor cursor, TemplateRowHolder holder) {
        String templateName = cursor.getString(cursor.getColumnIndex("formTitle"));
        String description  = cursor.getString(cursor.getColumnIndex("title"));

        // The description is put into a format string; a null description leaves no text.
        String formattedDesc  =  description == null ? null : String.format(activity.getString(R.string
                .list_form_item_description), description);

        holder.titleView.setText(templateName);
        // serverId becomes the row's content description only in internal builds; otherwise this
        // bind leaves the content description untouched.
        if(AppUtils.isInternalBuild()) {
            holder.rowLayout.setContentDescription(cursor.getString(cursor.getColumnIndex("serverId")));
        }
        // Falls back to the missing-description text when the formatted string is null, empty or
        // only whitespace; a null description always takes this path.
        holder.descriptionView.setText(TextUtils.isEmpty(formattedDesc) || TextUtils.isEmpty(formattedDesc.trim()) ? activity.getString(R.string.missing_description) : formattedDesc);

        // Favourite is stored as an integer, and any value above zero counts as checked.
        boolean isFavourite = cursor.getInt(cursor.getColumnIndex
                ("isFavourite")) > 0;
        // setChecked does not fire the click listener, so binding never calls setFavourite.
        holder.favoriteBox.setChecked(isFavourite);
    }

    private static class TemplateRowHolder {

        TextView titleView;
        TextView descriptionView;
        CheckBox favoriteBox;
        View goToTemplateView;

        LinearLayout rowLayout;

        long templateId;
        long formId;

        /**
         * Child views are looked up once per inflated row and then reused for every bind of that
         * row.
         */
        TemplateRowHolder(View view) {
            titleView = ViewUtils.findView(view, R.id.textFormName);
            descriptionView = ViewUtils.findView(view, R.id.textFormDescription);
            favoriteBox = ViewUtils.findView(view, R.id.favoriteCheckBox);
            goToTemplateView = ViewUtils.findView(view, R.id.go_to_template);
            rowLayout = ViewUtils.findView(view, R.id.workflow_list_item_parent_linear_layout);
        }
    }
}
