/*
 * Abstract base for screens that show a WebView under a back button and a title. Subclasses supply
 * the title resource, the start URL and any extra WebView setup. Views are bound in onCreateView,
 * and configureWebView runs later in onActivityCreated, so the WebView already exists. Only the
 * start URL loads inside the WebView; every other link is handed to an ACTION_VIEW intent.
 */
package com.bradarex.customworkflow.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.google.common.base.Objects;

/**
 * Fragment to show web view
 */
public abstract class WebViewFragment extends BaseTitleFragment {

    /**
     * Web view
     */
    private WebView webView;

    /**
     * View for back
     */
    private View backButton;

    /**
     * Action bar title view
     */
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, layout parameters on the root of webview_layout are not applied.
        View v = inflater.inflate(R.layout.webview_layout, null);
        bindViews(v);
        return v;
    }

    /**
     * Binds the views
     * 
     * @param v view root whose children need to be bound
     */
    private void bindViews(View v) {
        backButton = ViewUtils.findView(v, R.id.action_bar_back);
        titleView = ViewUtils.findView(v, R.id.action_bar_title);
        webView = ViewUtils.findView(v, R.id.webview);

        // getTitleResId comes from BaseTitleFragment and is given by each subclass.
        titleView.setText(getTitleResId());

        // A color of 0 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Objects.equal treats two nulls as equal and does not throw on a null URL.
                if (Objects.equal(url, getStartUrl())) {
                    view.loadUrl(url);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
                // Returning true in every case keeps the WebView from navigating by itself; only
                // the explicit loadUrl above loads inside it.
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Subclasses configure the WebView here, after bindViews has assigned it.
        configureWebView(webView);
    }

    @Override
    public void onResume() {
        super.onResume();
        backButton.setOnClickListener(backListener);
        webView.setOnLongClickListener(longClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        backButton.setOnClickListener(null);
        webView.setOnLongClickListener(null);
    }

    /**
     * Prevent long clicks
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Consuming every long press stops the WebView's own long-press handling, such as text
            // selection.
            return true;
        }
    };

    /**
     * Back listener
     */
    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.action_bar_back:
                    getActivity().onBackPressed();
                    break;
            }
        }
    };

    /**
     * Configure web view
     * 
     * @param web the web view
     */
    protected abstract void configureWebView(WebView web);

    /**
     * Get start URL
     * 
     * @return the start URL
     */
    protected abstract String getStartUrl();
}
