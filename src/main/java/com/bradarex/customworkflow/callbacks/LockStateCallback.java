/*
 * Two-method callback that reports the success or failure of an operation.
 */
package com.bradarex.customworkflow.callbacks;

public interface LockStateCallback {
    void onSuccess();

    void onFailure();
}
