/*
 * Base for fragments that name the host's action bar title. Both onAttach overloads require the
 * host activity to implement ActionBarTitleListener, failing with ClassCastException otherwise. On
 * every resume the fragment passes the subclass's title string resource to that listener.
 */
package com.bradarex.customworkflow.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;

abstract public class BaseTitleFragment extends BaseFragment {
    private ActionBarTitleListener actionBarListener;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Assumes the attaching context is an Activity; any other Context throws
        // ClassCastException here.
        Activity activity = (Activity) context;
        try {
            actionBarListener = (ActionBarTitleListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UpdateActionBarTitleListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            actionBarListener = (ActionBarTitleListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UpdateActionBarTitleListener");
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Guards against resume without a prior attach having set the listener.
        if (actionBarListener != null) {
            actionBarListener.onActionBarTitleChanged(getTitleResId());
        }
    }

    @StringRes
    protected abstract int getTitleResId();


    /**
     * Implemented by host activities; receives a string resource id, not text.
     */
    public interface ActionBarTitleListener {
        void onActionBarTitleChanged(int titleResId);
    }
}
