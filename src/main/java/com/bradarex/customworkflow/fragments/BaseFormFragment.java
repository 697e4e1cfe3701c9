/*
 * Base for form screens, driving the submit flow. submitForm validates the fields, then builds a
 * DocumentState from getPages(). It records whether the form was modified and blocks read-only
 * forms with an information dialog. It then optionally asks the user to confirm and passes control
 * to checkNetworkAndSubmit. checkNetworkAndSubmit calls performSubmit directly or behind a warning
 * dialog, depending on connectivity and the submit network preference. Subclasses supply
 * validation, pages and the actual submission. The class also offers keyboard hiding and an
 * error-field count.
 */
package com.bradarex.customworkflow.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.uicomponents.utility.NetworkUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.CustomPage;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.bradarex.customworkflow.model.DocumentState;

import java.util.ArrayList;

abstract public class BaseFormFragment extends BaseFragment {
    protected static final Logger LOGGER = Logger.forClass(BaseFormFragment.class);
    /**
     * Set from DocumentState.isModified on each submit attempt that passes validation; nothing in
     * this class resets it.
     */
    private boolean inProgress = false;

    public abstract void onSubmitConfirmed();

    public abstract void selectPage(int position);

    public abstract void onFieldChanged(int formId, String field, Bundle bundle);

    public abstract void onValidationChanged(boolean isAnyFieldInvalid);

    public abstract void onSubmitFailed();

    abstract public int getErrorCount();

    public abstract void refreshViews();

    public abstract boolean validateFields();

    protected abstract void performSubmit();

    protected abstract ArrayList<CustomPage> getPages();


    /**
     * Hides the soft keyboard only when the activity has a focused view with a window token. Any
     * exception is logged at debug level and swallowed, so calling this is never fatal.
     */
    protected void hideKeyboard(Activity activity) {
        try {
            if (activity != null && activity.getCurrentFocus() != null &&  activity.getCurrentFocus().getWindowToken() != null ) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            LOGGER.debug("ViewEngine", "Closing keyboard failed as no view is in focus");
        }
    }

    /**
     * Does nothing beyond a debug log when validateFields fails. Otherwise no more than one dialog
     * is shown before submission, or submission starts directly.
     */
    public void submitForm(final Activity activity) {
        if (validateFields()) {
            DocumentState documentState = CustomFormHelper.buildFormSummary(activity, getPages());
            // Updated before the read-only check, so the flag changes even when submission is then
            // refused.
            setInProgress(documentState.isModified());
            // A read-only form gets an OK-only dialog, and neither of its callbacks submits.
            if (documentState.isReadOnly()) {
                DialogFactory.createDialogWithButtonResId(activity,
                        R.string.secure_forms_title,
                        R.string.empty_form_submission_restriction,
                        R.string.action_ok,
                        new ConfirmationListener() {
                            @Override
                            public void onInitialized() {
                                LOGGER.debug("ViewEngine", " User trying to submit an empty form.");
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .show();
            } else if (WorkflowPreferences.isAskBeforeSubmit(activity)) {
                // Confirmation is requested only when the preference asks for it; choosing cancel
                // simply abandons the submit.
                DialogFactory.createTwoButtonDialog(activity,
                        R.string.confirm_title,
                        R.string.confirm_submit_message,
                        R.string.yes_submit_action,
                        R.string.cancel_action_uppercase,
                        new ConfirmationListener() {
                            @Override
                            public void onInitialized() {
                                checkNetworkAndSubmit(activity);
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .show();
            } else {
                checkNetworkAndSubmit(activity);
            }
        } else {
            LOGGER.debug("ViewEngine", "Submit form failed as there are some fields with errors");
        }
    }

    /**
     * Decision table: online on Wi-Fi, or on mobile with the preference
     * "networkSettingWiFiAndMobileData", submits at once. Online on mobile with any other
     * preference value shows a warning whose yes button submits. Offline shows an unavailable
     * warning whose submit button still calls performSubmit. For example, mobile plus
     * "networkSettingWiFi" produces the dialog first.
     */
    private void checkNetworkAndSubmit(Activity activity) {
        // Check is network is available and if we have permission to send on this network
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (NetworkUtils.isMobileNetwork(activity)
                    && !WorkflowPreferences.getSubmitMediaData(activity).equals("networkSettingWiFiAndMobileData")) {
                showConfirmDialog(R.string.on_mobile_network_title,
                                  R.string.on_mobile_network_message_for_submit,
                                  R.string.yes_action_uppercase,
                                  R.string.no_action_uppercase);
            } else {
                performSubmit();
            }
        } else {
            showConfirmDialog(R.string.network_unavailable_title,
                              R.string.network_unavailable_message,
                              R.string.submit_action_uppercase,
                              R.string.cancel_action_uppercase);
        }
    }

    /**
     * Uses getActivity() rather than a passed activity, so the fragment must still be attached.
     * The positive button runs performSubmit, and the negative button does nothing.
     */
    private void showConfirmDialog(int title, int message, int positiveBtnLabel, int negativeBtnLabel) {
        DialogFactory.createTwoButtonDialog(getActivity(),
                                            title,
                                            message,
                                            positiveBtnLabel,
                                            negativeBtnLabel,
                                            new ConfirmationListener() {
                                                @Override
                                                public void onInitialized() {
                                                    performSubmit();
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            })
                .show();
    }

    /**
     * Counts true entries in errorFieldList, but only on pages whose getContainsError is true.
     * Pages not flagged are skipped even if their list holds true values. For example, flagged
     * pages with [true, false, true] and [true] give 3. Each list is iterated under its own
     * monitor, so writers that lock the same list cannot change it mid-count.
     */
    protected int countErrorFields(ArrayList<CustomPage> organizedPages) {
        int totalErrorList = 0;
        for (CustomPage p : organizedPages) {
            if (p.getContainsError()) {
                synchronized (p.geterrorFieldList()) {
                    for (Boolean b : p.geterrorFieldList()) {
                        if (b) {
                            totalErrorList++;
                        }
                    }
                }
            }
        }
        return totalErrorList;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

}
