/*
 * Lists the failure kinds that ErrorDialogs.showError switches on to choose a dialog's title,
 * message and buttons. A constant added here without a matching case there only gets logged.
 */
package com.bradarex.customworkflow.errorhandler;

/**
 * Contains list of error reasons for form submission
 */
public enum ErrorReason {
    /**
     * This constant and WFErrorReasonServerCertificateError are the only ones shown with a close
     * button and no retry.
     */
    WFErrorReasonFormBeingSubmittedInOtherDevice,
    WFErrorReasonParentFolderNotFoundForUpload,
    WFErrorReasonParentFolderNotFoundForSync,
    WFErrorReasonNoNetworkConnectivity,
    WFErrorReasonUploadAccessDenied,
    WFErrorReasonUnknownUpload,
    WFErrorReasonUnknownSync,
    WFErrorReasonAttachmentDeleteTempFailedUnknown,
    WFErrorReasonContainerMoveFailedUnknown,
    WFErrorReasonServerCertificateError,
    WFErrorReasonFatalErrorInUploadOperation,
    WFErrorReasonFatalErrorInSyncOperation,
    WFErrorReasonFatalErrorInDownloadOperation,
    WFErrorReasonFatalErrorInAttachmentDelete,
    WFErrorReasonFatalErrorInContainerDelete,
    WFErrorReasonFatalErrorInContainerMove,
    WFErrorReasonFatalErrorInReadingFileAttributes,
    WFErrorReasonFolderNotFoundForUpdate
}
