/*
 * Shows a titled progress dialog, one per fixed fragment tag, and can dismiss it later by the same
 * tag. show removes any dialog already under the tag, then adds a new one and stores the title in
 * its arguments bundle. onCreateView reads the title back from those arguments. It also styles the
 * dialog window: no title bar, a transparent background, a 0.3 dim, and no cancel on outside
 * touches.
 */
package com.pelvaro.commons.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvaro.commons.ResourceIds;
import com.pelvaro.commons.utils.ViewUtils;

public class ProgressDialogFragment extends HookedDialogFragment {

    public interface CancelListener {
        void onCancelled();
    }

    /**
     * Both show and dismissIfShowing look the dialog up by this tag, which is the class's simple
     * name.
     */
    private static final String TAG = ProgressDialogFragment.class.getSimpleName();

    protected TextView titleView;

    private CancelListener cancelListener;

    public static ProgressDialogFragment show(Activity activity, String title) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        ProgressDialogFragment progressDlg =
            (ProgressDialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (progressDlg != null) {
            // dismissAllowingStateLoss does not throw when the activity's state has already been
            // saved, which plain dismiss() would.
            progressDlg.dismissAllowingStateLoss();
        }
        progressDlg = new ProgressDialogFragment();
        Bundle arguments = new Bundle(1);
        arguments.putString("title", title);
        progressDlg.setArguments(arguments);
        progressDlg.show(fragmentManager, TAG);
        return progressDlg;
    }

    public static void dismissIfShowing(Activity activity) {
        if (activity != null
            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            ProgressDialogFragment progressDlg =
                (ProgressDialogFragment) activity.getFragmentManager().findFragmentByTag(TAG);
            if (progressDlg != null && progressDlg.isAdded()) {
                progressDlg.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.LayoutIds.wc_activity_indicator, null);
        titleView = ViewUtils.findView(view, ResourceIds.ViewIds.title);
        // The title is optional; without the "title" key, the title view keeps whatever text the
        // layout gives it.
        if (getArguments() != null && getArguments().containsKey("title")) {
            titleView.setText(getArguments().getString("title"));
        }
        // getDialog() is null when the fragment is shown embedded rather than as a dialog; the
        // window styling then does not apply.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // A dim amount of 0.3 darkens the content behind the dialog only lightly; 0 would not
            // dim it and 1 would make it fully dark.
            params.dimAmount = 0.3f;
            getDialog().getWindow().setAttributes(params);
        }
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // With no listener set, neither the listener nor the superclass's onCancel runs.
        if (cancelListener != null) {
            cancelListener.onCancelled();
            super.onCancel(dialog);
        }
    }
}
