package com.bradarex.customworkflow.activity.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the sign-in page. It reports when the page reaches the finish URL (which
 * carries the OAuth code; that URL is not loaded) and sorts load errors into host-lookup, timeout
 * and local-file failures.
 */
public class BaseLoginWebViewClient extends WebViewClient {

    private final Context context;
    /**
     * Not final, so the finish URL can be changed after construction.
     */
    private String finishUrl;
    private AssetLoadErrorCallback assetLoadErrorCallback;

    public BaseLoginWebViewClient(String finishUrl, Context context) {
        this.finishUrl = finishUrl;
        this.context = context;
    }

    public void setFinishUrl(String finishUrl) {
        this.finishUrl = finishUrl;
    }

    public void setAssetLoadErrorCallback(AssetLoadErrorCallback callback) {
        this.assetLoadErrorCallback = callback;
    }

    protected Context getContext() {
        return context;
    }

    private boolean isFinishUrl(String url) {
        // A prefix match, so the finish URL still matches with its query (code, state) appended. A
        // null on either side never matches.
        return url != null && finishUrl != null && url.startsWith(finishUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (isFinishUrl(url)) {
            onFinishUrlReached(url);
            // Returning true keeps the web view from loading the finish URL.
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Also checked here because loads started with loadUrl do not pass through
        // shouldOverrideUrlLoading. stopLoading keeps the finish URL from loading.
        if (isFinishUrl(url)) {
            view.stopLoading();
            onFinishUrlReached(url);
            return;
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (errorCode) {
            case ERROR_HOST_LOOKUP:
                onHostLookupError();
                break;
            case ERROR_TIMEOUT:
                onTimeoutError();
                break;
            case ERROR_FILE:
            case ERROR_FILE_NOT_FOUND:
                // With no callback set, failures of local pages go unreported.
                if (assetLoadErrorCallback != null) {
                    assetLoadErrorCallback.onAssetLoadError();
                }
                break;
            // Other error codes get no handling here.
            default:
                break;
        }
    }

    /**
     * Called when a loaded or redirected URL starts with the finish URL; may come more than once.
     */
    protected void onFinishUrlReached(String url) {
    }

    protected void onHostLookupError() {
    }

    protected void onTimeoutError() {
    }
}
