/*
 * Lists forms of one type, in progress or submitted, through a throttled cursor loader on the
 * forms content URI, with an optional text filter over title and description. The "formType"
 * argument drives the loader id, the sync request name, the action bar title and the empty-state
 * resources. Each cursor bind scans the rows for the DISABLED submit state, collects their ids and
 * shows a warning. Confirming the remove dialog marks those forms for deletion and notifies the
 * URI. A sync request runs on a background task, and the refresh indicator stops once the request
 * call returns.
 */
package com.bradarex.customworkflow.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.activity.AccountAwareActivity;
import com.bradarex.customworkflow.backend.SubmitState;
import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.backend.SyncScheduler;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;
import com.bradarex.customworkflow.fragments.viewadapters.FormsAdapter;
import com.bradarex.customworkflow.loader.ThrottledCursorLoader;

import java.util.ArrayList;
import java.util.List;

public class FormsListFragment extends BaseCursorFragment {


    private ListView listView;
    private FormsAdapter adapter;
    private FormsEntity.FormType formType;
    private FormsDao formsDao = FormsDao.getInstance();
    private View warningView;
    private TextView removeFormsButton;
    /**
     * Holds the ids of DISABLED rows and is rebuilt on every bind. This same list object goes to
     * confirmRemove, so removal acts on the rows of the latest bind.
     */
    private List<Long> selectedIds = new ArrayList<>();


    /**
     * Attached in onResume and cleared in onPause, like the click listener, so neither fires while
     * the fragment is paused.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remove_not_available_forms:
                    confirmRemove(selectedIds);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removal runs only from onInitialized. onCancel does nothing, so dismissing the dialog keeps
     * the forms.
     */
    private void confirmRemove(final List<Long> formIds) {
        final Dialog dialog = DialogFactory.createTwoButtonDialog(getActivity(), R.string.secure_forms_title, R.string.remove_unavailable_forms_dialog_confirmation,
                R.string.yes_action_uppercase, R.string.no_action_uppercase, new ConfirmationListener() {
                    @Override
                    public void onInitialized() {
                        removeForms(formIds);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        dialog.show();
    }

    @Override
    public void loadData() {
        // requestSync runs in doInBackground at maximum thread priority, and onPostExecute then
        // stops the refresh indicator.
        new PriorityTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Any type other than IN_PROGRESS, including a null formType, requests the
                // submitted-forms sync.
                if (formType == FormsEntity.FormType.IN_PROGRESS) {
                    SyncScheduler.requestSync("inProgressForms");
                } else {
                    SyncScheduler.requestSync("submittedForms");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                refreshLayout.setRefreshing(false);
            };

        }.executeWithPriority(Thread.MAX_PRIORITY);
    }

    @Override
    protected int getLoaderId() {
        // The loader id is 2 for in-progress lists and 3 for any other type.
        return formType == FormsEntity.FormType.IN_PROGRESS ? 2 : 3;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A "formType" argument is needed in practice, because createLoader calls
            // formType.getValueString().
            formType = (FormsEntity.FormType) getArguments().getSerializable("formType");
        }
        // The host is cast to AccountAwareActivity here, so the fragment must be hosted by one.
        adapter = new FormsAdapter((AccountAwareActivity) getActivity(), formType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = ViewUtils.findView(view, R.id.baseList);
        warningView = ViewUtils.findView(view, R.id.warning_view);
        removeFormsButton = ViewUtils.findView(view, R.id.remove_not_available_forms);
        listView.setEmptyView(ViewUtils.findView(view, android.R.id.empty));
        listView.setAdapter(adapter);
        createObserver();
    }

    /**
     * Sets the refresh layout to full width and wrapped height, with a 16-pixel top margin only
     * for SUBMITTED lists.
     */
    private void createObserver() {
        if (formType == FormsEntity.FormType.SUBMITTED) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 16, 0, 0);
            refreshLayout.setLayoutParams(layoutParams);

        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            refreshLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        removeFormsButton.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    protected Uri getContentUri() {
        return FormsDao.getInstance().getContentUri();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeFormsButton.setOnClickListener(null);
        refreshLayout.setOnRefreshListener(null);
    }

    @Override
    protected String getActionBarTitle() {
        return formType == FormsEntity.FormType.IN_PROGRESS ? getString(R.string.action_bar_title_in_progress) : getString(R.string.action_bar_title_submitted);
    }

    @Override
    protected Loader<Cursor> createLoader() {
        String selection;
        String[] selectionArgs;
        // With a filter, the text is wrapped in % wildcards for LIKE on title and description, so
        // "tax" becomes "%tax%". It is bound as an argument rather than joined into the SQL. Both
        // branches exclude rows whose markedForDelete is set.
        if (!TextUtils.isEmpty(filter)) {
            selection = "markedForDelete = ? AND formType = ? AND ( title LIKE ? OR description LIKE ? )";
            selectionArgs = new String[]{"0", formType.getValueString(), "%" + filter + "%", "%" + filter + "%"};
        } else {
            selection = "markedForDelete = ? AND formType = ?";
            selectionArgs = new String[]{"0", formType.getValueString()};
        }
        // Orders the newest local edit first.
        return new ThrottledCursorLoader(getActivity(), FormsDao.getInstance().getContentUri(), FormsDao.getInstance().getProjection(), selection, selectionArgs,
                "localEditDate DESC");
    }

    @Override
    protected void bindCursor(Cursor c) {
        Boolean hasNotAvailable = false;
        // Cleared first, so ids from a previous cursor do not carry over.
        selectedIds.clear();
        if (c != null && c.moveToFirst()) {
            do {
                // Column 0 of the DAO projection is read as the row id.
                long id = c.getLong(0);
                // submitState is stored as the enum ordinal; a stored 2 maps to
                // SubmitState.values()[2], so the enum's order must match the stored values.
                SubmitState state = SubmitState.values()[c.getInt(c.getColumnIndex("submitState"))];
                if (state == SubmitState.DISABLED) {
                    hasNotAvailable = true;
                    // The contains check keeps each id once, even if a row repeats.
                    if (!selectedIds.contains(id)) {
                        selectedIds.add(id);
                    }
                }
            } while (c.moveToNext());
        }
        if (hasNotAvailable) {
            warningView.setVisibility(View.VISIBLE);
        } else {
            warningView.setVisibility(View.GONE);
        }

        // The cursor goes to the adapter after the scan, including when it is null or empty.
        adapter.swapCursor(c);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getEmptyIconRes() {
        return formType == FormsEntity.FormType.IN_PROGRESS ? R.drawable.ico_empty_in_progress : R.drawable.ico_empty_submitted;
    }

    @Override
    protected int getEmptyTitleRes() {
        return formType == FormsEntity.FormType.IN_PROGRESS ? R.string.empty_title_in_progress : R.string.empty_title_submitted;
    }

    @Override
    protected int getEmptyDescriptionRes() {
        return formType == FormsEntity.FormType.IN_PROGRESS ? R.string.empty_desc_in_progress : R.string.empty_desc_submitted;
    }

    private void removeForms(List<Long> ids) {
        // The URI is notified only when marking succeeds, so content observers on it are told the
        // forms changed.
        if (SyncEngine.getInstance().markFormsForDelete(ids, formsDao)) {
            getActivity().getContentResolver().notifyChange(formsDao.getContentUri(), null, false);
        }
    }

}
