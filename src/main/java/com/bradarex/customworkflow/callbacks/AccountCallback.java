/*
 * Callback contract for account lock, unlock and wipe events, each reporting whether data has
 * loaded.
 */
package com.bradarex.customworkflow.callbacks;

public interface AccountCallback {
    public void onLock(Boolean isDataLoaded);

    void onUnlock(Boolean isDataLoaded);

    void onWipe(Boolean isDataLoaded, String wipeToken);
}
