/*
 * Web view fragment showing the bundled legal notices asset, titled by the legal_notice string,
 * with zoom controls on and JavaScript off.
 */
package com.bradarex.customworkflow.fragments;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelvaro.workflows.R;

public class LegalNoticeFragment extends WebViewFragment {

    public static LegalNoticeFragment newInstance(){
        return  new LegalNoticeFragment();
    }


    @Override
    protected int getTitleResId() {
        return R.string.legal_notice;
    }


    @Override
    protected void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(false);
        // Loads the same asset URL that getStartUrl returns.
        webView.loadUrl("file:///android_asset/legal_notices.htm");
    }

    @Override
    protected String getStartUrl() {
        return "file:///android_asset/legal_notices.htm";
    }






}
