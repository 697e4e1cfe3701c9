package com.bradarex.customworkflow.callbacks;

/**
 * Arguments are boxed Booleans, so a caller may pass null.
 */
public interface AccountCallback {
    public void onStateChanged(Boolean switchTo);

    void onComplete(Boolean complete);

    void onResult(Boolean status, String message);
}
