/*
 * Abstract base for list fragments fed by a Loader<Cursor>. Subclasses supply the loader id, the
 * content uri, the loader itself, cursor binding, the action bar title and the empty-state
 * resources. onResume registers a CursorObserver on the uri and restarts the loader; onPause
 * unregisters it. Change notifications restart the loader again while the fragment is added.
 * Finished cursors go to bindCursor, and a reset passes null. The filter text is kept here, and
 * setFilter or clearFilter restart the loader.
 */
package com.bradarex.customworkflow.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.commons.database.UriObserver;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.uicomponents.utility.NetworkUtils;
import com.pelvaro.workflows.R;
import com.google.common.base.Objects;
import com.bradarex.customworkflow.activity.AccountAwareActivity;

/**
 * Abstract parent fragment containing common code for displaying a loader in a fragment.
 */
public abstract class BaseCursorFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreate, so it exists before onResume registers it and onPause unregisters it.
     */
    protected CursorObserver observer;
    /**
     * Found in onViewCreated; refresh stops its spinner when offline.
     */
    public SwipeRefreshLayout refreshLayout;

    private TextView actionBarTitleView;
    private ImageView emptyIconView;
    private TextView emptyTitleView;
    private TextView emptyDescriptionView;
    /**
     * Current filter text, empty when none is set; setFilter and clearFilter replace it before
     * restarting the loader.
     */
    protected String filter = "";

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        handleLoadResult(loader, cursor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createObserver();
    }

    private void createObserver() {
        // new Handler() binds to the calling thread's Looper, here the main thread during
        // onCreate, so observer callbacks are posted there.
        observer = new CursorObserver(getActivity(), new Handler());
    }

    protected abstract int getLoaderId();

    protected abstract void bindCursor(Cursor cursor);

    protected abstract Uri getContentUri();

    public abstract void loadData();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The subclass layout must contain these four ids; the empty-state views are dereferenced
        // in updateEmptyState.
        refreshLayout = ViewUtils.findView(view, R.id.swiperefresh);
        emptyIconView = ViewUtils.findView(view, R.id.empty_icon);
        emptyTitleView = ViewUtils.findView(view, R.id.empty_title);
        emptyDescriptionView = ViewUtils.findView(view, R.id.empty_description);
        bindViews();
    }

    private void bindViews() {
        // The host activity must be an AccountAwareActivity, otherwise this cast throws
        // ClassCastException.
        AccountAwareActivity activity = (AccountAwareActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        // The title is set only when the action bar has a custom view. Without one,
        // actionBarTitleView stays null and updateActionBarTitle is not called.
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            if (view != null) {
                actionBarTitleView = ViewUtils.findView(view, R.id.action_bar_title);
                updateActionBarTitle();
            }
        }
        updateEmptyState();
    }

    @Override
    public void onResume() {
        super.onResume();
        observer.register(getContentUri(), true);
        // restartLoader discards any existing loader with this id and builds a new one through
        // onCreateLoader, so every resume runs a fresh query.
        getLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        observer.unregister();
    }

    protected abstract String getActionBarTitle();

    private void updateActionBarTitle() {
        actionBarTitleView.setText(getActionBarTitle());
    }


    /**
     * Online, the reload is left to the subclass's loadData. Offline, an alert is shown and the
     * pull-to-refresh spinner is stopped here so it does not keep spinning.
     */
    public void refresh() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadData();
        } else {
            com.bradarex.customworkflow.utils.NetworkUtils.showNetworkAlert(getActivity());
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns the subclass loader only for this fragment's own id; any other id gets null.
        if (Objects.equal(id, getLoaderId())) {
            return createLoader();
        } else {
            return null;
        }
    }

    protected abstract Loader<Cursor> createLoader();

    /**
     * Extension point: the default just binds the cursor, and subclasses can override it to react
     * to results first.
     */
    public void handleLoadResult(Loader<Cursor> loader, Cursor cursor) {
        bindCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Binding null lets the subclass drop its reference before the LoaderManager releases the
        // old cursor.
        bindCursor(null);
    }

    protected abstract int getEmptyIconRes();

    protected abstract int getEmptyTitleRes();

    protected abstract int getEmptyDescriptionRes();

    private void updateEmptyState() {
        emptyIconView.setImageResource(getEmptyIconRes());
        emptyTitleView.setText(getEmptyTitleRes());
        emptyDescriptionView.setText(getEmptyDescriptionRes());
    }

    public void setFilter(String sequence) {
        filter = sequence;
        onCreateLoader(getLoaderId(), new Bundle());
        // restartLoader makes the LoaderManager call onCreateLoader again, so createLoader sees
        // the new filter value.
        getLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    public void clearFilter() {
        filter = "";
        onCreateLoader(getLoaderId(), new Bundle());
        getLoaderManager().restartLoader(getLoaderId(), null, this);
    }


    /**
     * Restarts the loader whenever the observed uri reports a change. Registration is tied to
     * onResume and onPause.
     */
    private class CursorObserver extends UriObserver {

        public CursorObserver(Context context, Handler handler) {
            super(context, handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Both overloads restart the loader, so any change notification on the observed uri
            // reloads data; one posted before onPause may arrive after the fragment left.
            super.onChange(selfChange);
            if (isAdded()) {
                getLoaderManager().restartLoader(getLoaderId(), null, BaseCursorFragment.this);
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (isAdded()) {
                getLoaderManager().restartLoader(getLoaderId(), null, BaseCursorFragment.this);
            }
        }
    }
}
