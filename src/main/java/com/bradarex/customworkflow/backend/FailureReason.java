package com.bradarex.customworkflow.backend;

/**
 * Possible failure reason when unable to send a request to the server
 */
public enum FailureReason {
    UNKNOWN,
    SUBMISSION_DISABLED,
    AUTHENTICATION
}
