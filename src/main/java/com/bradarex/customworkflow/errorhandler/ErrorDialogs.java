/*
 * Shows the error dialog for a failed form operation. showError turns an ErrorReason into a
 * localized title and message. It also picks between a two-button retry/close dialog and a single
 * close-button dialog. showErrorWithRetry and showErrorWithClose build the dialog through
 * DialogFactory and show it straight away. Button taps are forwarded to the caller's
 * ErrorActionListener, which may be null, in which case taps trigger nothing here. The class keeps
 * no state beyond its logger, so callers need no setup or call order.
 */
package com.bradarex.customworkflow.errorhandler;

import android.app.Activity;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.fragments.ConfirmationListener;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;

public class ErrorDialogs {

    private static final Logger LOGGER = Logger.forClass(ErrorDialogs.class);

    /**
     * Resolves the button labels and chooses the strings for errorReason, then delegates to one of
     * the two dialog builders. A null errorReason throws NullPointerException at the enum switch
     * before any dialog is built. Every constant currently declared in ErrorReason has its own
     * case, so the default branch is reached only by a constant added later without a case here.
     */
    public static void showError(final Activity activity, ErrorReason errorReason, final ErrorActionListener errorActionListener) {
        // Both labels are looked up once before the switch because every branch uses close, and
        // all branches but two also use retry.
        String close = activity.getString(R.string.close_action_uppercase);
        String retry = activity.getString(R.string.retry_action);
        switch (errorReason) {
            // One of the two reasons shown with only a close button. There is no retry option, so
            // the listener can only receive onSecondaryAction or onPrimaryAction from that single
            // button.
            case WFErrorReasonFormBeingSubmittedInOtherDevice: {
                showErrorWithClose(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_code_13032),
                                   close);
                break;
            }
            case WFErrorReasonParentFolderNotFoundForUpload: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_code_13034_1),
                                   retry,close);
                break;
            }
            // Here and in similar branches, the integer is passed as a format argument to a shared
            // message string. Several reasons therefore reuse one resource and differ only in the
            // number shown.
            case WFErrorReasonParentFolderNotFoundForSync: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string2, 13034),
                                   retry,close);
                break;
            }
            case WFErrorReasonNoNetworkConnectivity: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_code_13037),
                                   retry,close);
                break;
            }
            case WFErrorReasonUploadAccessDenied: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string5, 13038),
                                   retry,close);
                break;
            }
            case WFErrorReasonUnknownUpload: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string4, 13040),
                                   retry,close);
                break;
            }
            case WFErrorReasonUnknownSync: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string4, 13041),
                                   retry,close);
                break;
            }
            case WFErrorReasonAttachmentDeleteTempFailedUnknown: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string2, 13043),
                                   retry,close);
                break;
            }
            case WFErrorReasonContainerMoveFailedUnknown: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string2, 13046),
                                   retry,close);
                break;
            }
            // The other close-only reason; its message is a fixed resource with no format
            // argument.
            case WFErrorReasonServerCertificateError: {
                showErrorWithClose(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_code_13050),
                                   close);
                break;
            }
            case WFErrorReasonFatalErrorInUploadOperation: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string2, 13054),
                                   retry,close);
                break;
            }
            case WFErrorReasonFatalErrorInSyncOperation: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string2, 13055),
                                   retry,close);
                break;
            }
            // The only branch that uses the second title resource; every other case shows
            // submit_form_error_title1.
            case WFErrorReasonFatalErrorInDownloadOperation: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title2),
                                   activity.getString(R.string.error_string2, 13056),
                                   retry,close);
                break;
            }
            case WFErrorReasonFatalErrorInAttachmentDelete: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string2, 13057),
                                   retry,close);
                break;
            }
            case WFErrorReasonFatalErrorInContainerDelete: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string2, 13058),
                                   retry,close);
                break;
            }
            case WFErrorReasonFatalErrorInContainerMove: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string2, 13059),
                                   retry,close);
                break;
            }
            case WFErrorReasonFatalErrorInReadingFileAttributes: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string2, 13060),
                                   retry,close);
                break;
            }
            case WFErrorReasonFolderNotFoundForUpdate: {
                showErrorWithRetry(activity,
                                   errorActionListener,
                                   activity.getString(R.string.submit_form_error_title1),
                                   activity.getString(R.string.error_string1, 13070),
                                   retry,close);
                break;
            }

            // No dialog is shown in this branch, so the listener is never called and the caller
            // receives no callback.
            default: {
                LOGGER.error("Forms", "Unhandled error type.");
                break;
            }
        }
    }

    /**
     * Retry is wired as the primary button and close as the secondary one. onInitialized forwards
     * to onPrimaryAction (retry) and onCancel forwards to onSecondaryAction (close). The dialog is
     * shown immediately, so activity must be able to host a dialog at call time.
     */
    private static void showErrorWithRetry(Activity activity, final ErrorActionListener listener, String title, String message, String retry,String close){
        DialogFactory.createTwoButtonTextDialog(activity,
                title,
                message,
                retry,
                close,
                new ConfirmationListener() {
                    @Override
                    public void onInitialized() {
                        // Listener is optional; the null checks let callers that only want the
                        // message pass null.
                        if (listener != null) {
                            listener.onPrimaryAction();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onSecondaryAction();
                        }
                    }
                })
                .show();
    }

    /**
     * Single-button variant. The close label is the only button, and it is wired to the same
     * listener mapping as the retry dialog: onInitialized goes to onPrimaryAction and onCancel
     * goes to onSecondaryAction. Callers should therefore treat either callback as a dismissal.
     */
    private static void showErrorWithClose(Activity activity,final ErrorActionListener listener, String title, String message, String close){
        DialogFactory.createDialogWithButtonText(activity,
                title,
                message,
                close,
                new ConfirmationListener() {
                    @Override
                    public void onInitialized() {
                        if (listener != null) {
                            listener.onPrimaryAction();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onSecondaryAction();
                        }
                    }
                })
                .show();
    }

    /**
     * Callback for the dialog buttons. onPrimaryAction fires for retry, or for the lone close
     * button via onInitialized. onSecondaryAction fires via onCancel.
     */
    public interface ErrorActionListener {
        void onPrimaryAction();
        void onSecondaryAction();
    }

}
