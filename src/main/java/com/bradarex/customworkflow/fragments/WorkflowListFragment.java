/*
 * Lists workflow templates from the WorkflowsDao content URI, either all of them or only
 * favorites, depending on the "listFavorite" argument. The overrides give the base class a loader
 * id, a query, a way to bind the cursor and a sync request for refreshing. favoritesOnly, set once
 * in onCreate, picks the loader id, query, title and empty-state resources. A swipe-to-refresh
 * listener is attached in onResume and removed in onPause.
 */
package com.bradarex.customworkflow.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.backend.SyncScheduler;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.fragments.viewadapters.TemplateListAdapter;
import com.bradarex.customworkflow.loader.ThrottledCursorLoader;

/**
 * Fragment to list workflows
 */
public class WorkflowListFragment extends BaseCursorFragment {

    /**
     * Adapter for workflow list
     */
    private TemplateListAdapter adapter;

    /**
     * ListView for workflows
     */
    private ListView listView;

    /**
     * True if showing only favorites
     */
    private boolean favoritesOnly = false;

    @Override
    protected String getActionBarTitle() {
        return favoritesOnly ? getString(R.string.action_bar_title_favorite) : getString(R.string.action_bar_title_templates);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        adapter = new TemplateListAdapter(getActivity(), WorkflowsDao.getInstance());
        // Missing arguments, or a false flag, give the full list.
        favoritesOnly = (getArguments() != null && getArguments().getBoolean("listFavorite"));
    }

    @Override
    public void loadData() {
        // The sync request runs on a background task. The refresh spinner is stopped in
        // onPostExecute however the request went.
        new PriorityTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (favoritesOnly) {
                    // Favorites sync under "favoriteWorkflows" and the full list under
                    // "onlyWorkflows".
                    SyncScheduler.requestSync("favoriteWorkflows");
                } else {
                    SyncScheduler.requestSync("onlyWorkflows");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                refreshLayout.setRefreshing(false);
            }
        }.executeWithPriority(Thread.MAX_PRIORITY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        listView = ViewUtils.findView(view, R.id.baseList);
        // The list shows the android.R.id.empty view whenever the adapter has no rows.
        listView.setEmptyView(ViewUtils.findView(view, android.R.id.empty));
        listView.setAdapter(adapter);
    }

    @Override
    protected Uri getContentUri() {
        return WorkflowsDao.getInstance().getFormsContentUri();
    }

    @Override
    public void onResume() {

        super.onResume();
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void onPause() {

        super.onPause();
        refreshLayout.setOnRefreshListener(null);
    }

    @Override
    protected int getLoaderId() {
        // Separate ids keep the favorites list and the full list on different loaders.
        return favoritesOnly ? 1 : 0;
    }

    @Override
    protected Loader<Cursor> createLoader() {

        String where = null;
        String[] args = null;

        // filter is an inherited field. Searching "abc" produces "%abc%" for both LIKE arguments,
        // matching either the form title or the workflow title.
        if (!TextUtils.isEmpty(filter)) {

            if (favoritesOnly) {
                where = new StringBuilder()
                        .append("isFavourite").append(" = ? AND ( ")
                        .append("formTitle").append(" LIKE ? OR ")
                        .append("Workflows.title").append(" LIKE ? )")
                        .toString();

                // The first argument binds "1" to isFavourite, so only favorites match, and the
                // title conditions are grouped in parentheses beneath it.
                args = new String[] { "1", "%" + filter + "%", "%" + filter + "%" };

            } else {
                where = new StringBuilder()
                        .append("( ")
                        .append("formTitle").append(" LIKE ? OR ")
                        .append("Workflows.title").append(" LIKE ? )")
                        .toString();

                args = new String[] { "%" + filter + "%", "%" + filter + "%" };
            }

        } else {

            // With no filter and no favorites restriction, where and args stay null and every row
            // is returned.
            if (favoritesOnly) {
                where = "isFavourite" + " = ?";
                args = new String[] { "1" };
            }
        }

        // Newest server edits come first.
        String orderBy = "Workflows.serverEditDate DESC";

        return new ThrottledCursorLoader(getActivity(), WorkflowsDao.getInstance().getFormsContentUri(), WorkflowsDao.getInstance()
                .getProjection(), where, args, orderBy);
    }

    @Override
    protected void bindCursor(Cursor cursor) {
        // The new cursor replaces the adapter's old one, and the list is told to redraw.
        adapter.swapCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    /**
     * Refresh listener for refresh layout
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

            // refresh() is inherited from the base fragment.
            refresh();
        }
    };

    @Override
    protected int getEmptyIconRes() {
        return favoritesOnly ? R.drawable.ico_empty_fav : R.drawable.ico_empty_forms;
    }

    @Override
    protected int getEmptyTitleRes() {
        return favoritesOnly ? R.string.empty_title_fav : R.string.empty_title_form;
    }

    @Override
    protected int getEmptyDescriptionRes() {
        return favoritesOnly ? R.string.empty_desc_fav : R.string.empty_desc_form;
    }
}
