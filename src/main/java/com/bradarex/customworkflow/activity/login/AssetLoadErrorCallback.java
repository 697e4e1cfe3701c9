package com.bradarex.customworkflow.activity.login;

/**
 * Told by {@link BaseLoginWebViewClient} when a local (file or asset) page of the sign-in web view
 * fails to load.
 */
public abstract class AssetLoadErrorCallback {

    /**
     * Called on the UI thread for ERROR_FILE and ERROR_FILE_NOT_FOUND load errors.
     */
    protected abstract void onAssetLoadError();
}
