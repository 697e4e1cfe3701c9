package com.bradarex.customworkflow.notifications.push;

/**
 * Notification types received from the push notification server
 */
public enum NotificationType{

    /**
     * UNKNOWN serves as the fallback when the server sends a type not listed here.
     */
    NEW_WORKFLOW,

    APPROVAL_REJECTED,

    APPROVAL_APPROVED,

    UNKNOWN;

}
