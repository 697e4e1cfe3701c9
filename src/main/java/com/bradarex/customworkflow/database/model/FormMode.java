/*
 * Lists four form modes, NEW, PROGRESS, ERROR_MODE and SUBMITTED, with no data.
 */
package com.bradarex.customworkflow.database.model;

public enum FormMode {
    NEW,
    PROGRESS,
    ERROR_MODE,
    SUBMITTED;
}
