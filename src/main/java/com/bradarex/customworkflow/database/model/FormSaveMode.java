/*
 * Lists three save modes: on close, on submit and on a timer.
 */
package com.bradarex.customworkflow.database.model;

public enum FormSaveMode
{
    SAVE_ON_CLOSE,
    SAVE_ON_SUBMIT,
    SAVE_ON_TIMER;
}
