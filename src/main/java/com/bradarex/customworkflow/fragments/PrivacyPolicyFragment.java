/*
 * Shows the privacy policy page inside the WebViewFragment screen, with its title from a string
 * resource. JavaScript is off and pinch zoom works without on-screen zoom controls.
 * configureWebView loads the same address that getStartUrl returns.
 */
package com.bradarex.customworkflow.fragments;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelvaro.workflows.R;

public class PrivacyPolicyFragment extends WebViewFragment {
    public static PrivacyPolicyFragment newInstance() {
        return new PrivacyPolicyFragment();
    }

    @Override
    protected int getTitleResId() {
        return R.string.privacy_policy;
    }

    @Override
    protected void configureWebView(final WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.loadUrl("https://www.vendor.example/about/legal/privacy/plain.html");
    }

    @Override
    protected String getStartUrl() {
        return "https://www.vendor.example/about/legal/privacy/plain.html";
    }
}
