/*
 * Dialog callback pair; FormsListFragment removes forms in onInitialized, ignores onCancel.
 */
package com.bradarex.customworkflow.fragments;

public interface ConfirmationListener {

    void onInitialized();

    void onCancel();

}
