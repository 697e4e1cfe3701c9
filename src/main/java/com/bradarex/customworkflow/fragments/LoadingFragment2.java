/*
 * Shows a progress dialog the user cannot dismiss and runs an AuthTask as soon as the view is
 * created, then finishes the host activity with RESULT_OK or RESULT_CANCELED. If the task calls
 * onRetry, stored SSO tokens are cleared and a secondary token request starts with request code 1.
 * An OK result from that request starts a second AuthTask, with its flag false instead of true.
 * The callbacks share the loadTask and progressDialog fields, and hostActivity must be set in
 * onAttach before onCreateView uses it.
 */
package com.bradarex.customworkflow.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvaro.commons.app.ProgressDialogFragment;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.activity.AccountAwareActivity;
import com.bradarex.customworkflow.fragments.asynctasks.AuthTask;
import com.bradarex.customworkflow.utils.SsoTokenHelper;

/* This fragment shows a loading dialog while the authentication task runs before the app starts,
 * and finishes the host activity with the result.
 */
public class LoadingFragment2 extends BaseFragment implements AuthTask.AuthListener {

    /**
     * Host activity
     */
    private AccountAwareActivity hostActivity;

    /**
     * Authorization task
     */
    private AuthTask loadTask;

    /**
     * Progress showing dialog
     */
    private ProgressDialogFragment progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AccountAwareActivity, or this cast throws when the fragment is
        // attached. Every later context lookup, setResult and finish goes through this field.
        hostActivity = (AccountAwareActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // show loading while the first authentication runs
        startLoading();
        // The task reports back to this fragment through onResult or onRetry.
        loadTask = new AuthTask(this, true, hostActivity.getApplicationContext());
        loadTask.executeWithPriority(Thread.MAX_PRIORITY);
        // No view is returned, so the fragment adds no layout of its own and only the progress
        // dialog is shown.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 matches the request started in onRetry. Results with any other code are ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // token request succeeded, authenticate again
                startLoading();
                // The second run passes false where the first run in onCreateView passed true.
                loadTask = new AuthTask(this, false, hostActivity.getApplicationContext());
                loadTask.executeWithPriority(Thread.MAX_PRIORITY);

            } else {
                // Any result other than RESULT_OK, including RESULT_CANCELED from backing out of
                // the token screen, ends the host with failure.
                finishWithFailure();
            }

        }
    }

    public static LoadingFragment2 newInstance() {
        return new LoadingFragment2();
    }

    public void startLoading() {
        showProgress(getString(R.string.text_loading_file));
    }

    @Override
    public void onRetry() {

        // The dialog is dismissed only if it was created and is still visible.
        if (progressDialog != null) {
            if (progressDialog.isVisible()) {
                dismissProgress();
            }
        }

        // If the token receiver is not installed, no request starts and the activity is
        // finished with failure.
        if (SsoTokenHelper.isReceiverInstalled(hostActivity.getApplicationContext())) {
            // Stored SSO tokens are cleared before the secondary token intent is launched. Its
            // result comes back to onActivityResult with request code 1.
            SsoTokenHelper.clearSsoTokens(hostActivity.getApplicationContext());
            startActivityForResult(SsoTokenHelper.createSecondaryTokenIntent(), 1);
        } else {
            finishWithFailure();
        }
        // The task reference is dropped here, and a new task is created only if the token request
        // returns RESULT_OK.
        loadTask = null;
    }

    @Override
    public void onResult(boolean success) {

        if (progressDialog != null) {
            if (progressDialog.isVisible()) {
                dismissProgress();
            }
        }
        if (success) {
            finishWithSuccess();
        } else {
            finishWithFailure();
        }
        loadTask = null;
    }

    private void showProgress(String message) {
        progressDialog = ProgressDialogFragment.show(getActivity(), message);
        // Being non-cancelable, the dialog stays up while authentication runs and can only be
        // closed by dismissProgress.
        progressDialog.setCancelable(false);
    }

    private void dismissProgress() {
        // The dialog is dismissed through the host activity rather than through the field, and
        // progressDialog keeps its old reference.
        ProgressDialogFragment.dismissIfShowing(hostActivity);
    }

    public void finishWithSuccess() {
        Intent intent = new Intent();
        // An empty Intent is passed as result data along with the code.
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
    }

    public void finishWithFailure() {
        Intent intent = new Intent();
        hostActivity.setResult(Activity.RESULT_CANCELED, intent);
        hostActivity.finish();
    }
}
