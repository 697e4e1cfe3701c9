/*
 * A full-container loading screen with a spinner and an optional title. show puts a single
 * instance tagged "LoadingFragment" into fragment_container, replacing whatever is there and
 * reusing an existing instance. dismiss removes that instance again. Both commit with state loss
 * allowed, so they can run after the host has saved its state.
 */
package com.bradarex.customworkflow.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.activity.AccountAwareActivity;
import com.bradarex.customworkflow.utils.ProgressViewUtils;

public class LoadingFragment extends BaseFragment {


    private TextView titleView;
    private ImageView progressView;

    public static LoadingFragment show(AccountAwareActivity activity, String title) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        LoadingFragment fragment = (LoadingFragment) fragmentManager
                .findFragmentByTag("LoadingFragment");
        // A reused instance keeps the title from its own arguments; the title passed in this call
        // is not applied.
        if (fragment == null) {
            fragment = new LoadingFragment();
            Bundle args = new Bundle(1);
            args.putString("title", title);
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment,
                "LoadingFragment");
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    public static void dismiss(AccountAwareActivity activity) {
        // isDestroyed exists only from API 17, so older devices skip that check and rely on the
        // null test alone.
        if (activity == null
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed())) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        LoadingFragment fragment = (LoadingFragment) fragmentManager
                .findFragmentByTag("LoadingFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removes only a fragment that is added and has a view; otherwise the transaction is left
        // uncommitted.
        if (fragment != null && fragment.isAdded() && fragment.getView() != null) {
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.loader_view, null);
        titleView = ViewUtils.findView(view, R.id.title);
        progressView = ViewUtils.findView(view, R.id.progress_loader);
        ProgressViewUtils.setProgressVisibility(progressView, true);
        // The title is set only when the argument is present.
        if(getArguments()!= null && getArguments().containsKey("title")){
            titleView.setText(getArguments().getString("title"));
        }
        return view;
    }
}
