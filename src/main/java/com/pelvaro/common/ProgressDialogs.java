/*
 * Shows a titled progress dialog fragment under a fixed tag and later dismisses it by finding it
 * under that tag again. showProgress dismisses any dialog already under the tag before adding a
 * new one, so repeated calls replace the dialog rather than stack them. The title travels in the
 * fragment arguments, so onCreateView can still set it when the fragment is recreated. onCancel
 * forwards cancellation to a listener set through setCancelListener.
 */
package com.pelvaro.common;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvaro.media.MediaResources;

public class ProgressDialogs extends DialogFragment {
    public interface OnCancelListener {
        void onCancelled();
    }

    protected TextView titleView;
    private OnCancelListener cancelListener;

    public static ProgressDialogs showProgress(AppCompatActivity host, String title) {
        FragmentManager fm = host.getSupportFragmentManager();
        // This tag must stay identical to the one in dismissProgress, or the dialog can never be
        // found to dismiss.
        ProgressDialogs progressFragment = (ProgressDialogs) fm.findFragmentByTag("ProgressFragment");

        if (progressFragment != null) {
            // The state-loss variant avoids an IllegalStateException when this runs after the host
            // has saved its instance state.
            progressFragment.dismissAllowingStateLoss();
        }
        progressFragment = new ProgressDialogs();
        Bundle arguments = new Bundle(1);
        arguments.putString("title", title);
        progressFragment.setArguments(arguments);
        progressFragment.show(fm, "ProgressFragment");
        return progressFragment;
    }

    @SuppressLint("NewApi")
    public static void dismissProgress(AppCompatActivity host) {
        if (host == null) {
            return;
        }

        // isDestroyed exists only from API 17, so older devices skip the check; on newer ones no
        // fragment transaction is attempted against a destroyed host.
        if (Build.VERSION.SDK_INT < 17 || !host.isDestroyed()) {
            FragmentManager fm = host.getSupportFragmentManager();
            ProgressDialogs progressFragment = (ProgressDialogs) fm.findFragmentByTag("ProgressFragment");

            if (progressFragment != null && progressFragment.isAdded()) {
                progressFragment.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not applied; the dialog
        // window decides the size.
        View view = inflater.inflate(MediaResources.layout.wv_activity_indicator, null);

        titleView = (TextView) view.findViewById(MediaResources.id.title);

        if (getArguments() != null && getArguments().containsKey("title")) {
            titleView.setText(getArguments().getString("title"));
        }

        // getDialog is null when the fragment is embedded instead of shown as a dialog, and the
        // window setup is then skipped.
        if (null != getDialog()) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Outside touches do not cancel, so onCancel runs only for the back key or an explicit
            // cancel.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            // dimAmount runs from 0 (no dimming) to 1 (fully dark); 0.3 leaves the content behind
            // the indicator lightly dimmed.
            layoutParams.dimAmount = 0.3f;
            getDialog().getWindow().setAttributes(layoutParams);
        }

        return view;
    }

    public void setCancelListener(OnCancelListener cl) {
        cancelListener = cl;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is told before the default cancel handling runs.
        if (cancelListener != null) {
            cancelListener.onCancelled();
            super.onCancel(dialog);
        }
    }
}
