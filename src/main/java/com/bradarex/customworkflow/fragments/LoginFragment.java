/*
 * Hosts a WebView login page built from the startUrl and finishUrl extras of the host intent. When
 * the web client reaches the finish URL, the page is hidden, a loading dialog is shown, and a
 * LoginTask runs with that URL and the currently selected DomainConfig. If an account comes back,
 * proceedToApp moves on. Otherwise onBackRequested either returns from the privacy policy to the
 * login page or ends the login. In mode 1, seven taps on the title open a domain picker that
 * replaces the static environment and rebuilds the login and finish URLs; mode 2 shows a cancel
 * arrow and the passed domain.
 */
package com.bradarex.customworkflow.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.uicomponents.utility.NetworkUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.activity.AccountAwareActivity;
import com.bradarex.customworkflow.activity.AllInOneActivity;
import com.bradarex.customworkflow.activity.DeviceLockedActivity;
import com.bradarex.customworkflow.activity.login.AssetLoadErrorCallback;
import com.bradarex.customworkflow.activity.login.BaseLoginWebViewClient;
import com.bradarex.customworkflow.activity.login.DomainConfig;
import com.bradarex.customworkflow.activity.login.LoginActivity;
import com.bradarex.customworkflow.activity.login.OAuthUrls;
import com.bradarex.customworkflow.backend.AuthState;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowModeHolder;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.fragments.asynctasks.LoginTask;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.view.DropDownFragment;

import java.util.ArrayList;

public class LoginFragment extends BaseFragment implements LoginTask.LoginListener, DropDownFragment.DropDownListener {

    /**
     * The count is static, so taps from earlier fragment instances still count until the seventh
     * tap resets it.
     */
    private static int tapCount = 0;
    /**
     * Static and shared by all instances. It starts at PRODUCTION and is what startAuthentication
     * passes to the LoginTask.
     */
    private static DomainConfig environment = new DomainConfig(DomainConfig.Environment.PRODUCTION);
    /**
     * The logger is created for LoginActivity, not for this class.
     */
    private static final Logger logger = Logger.forClass(LoginActivity.class);

    private int mode;
    private WebView webView;
    /**
     * This flag stays true until onStart does the first load. readArguments clears it when the
     * intent has no extras, so nothing is loaded.
     */
    private boolean loadPending2 = true;
    /**
     * Set from the startUrl extra, then replaced by a domain selection or by
     * JsBridge.regularLogin.
     */
    private String loginUrl = null;
    private boolean privacyPolicyShown = false;
    private AccountAwareActivity hostActivity;
    /**
     * Makes sure LoginTask starts at most once, even if the finish URL is reached again.
     */
    private boolean authCompleted = false;
    private BaseLoginWebViewClient webClient;

    /**
     * Refresh button in the action bar
     */
    private ImageView refreshView;

    /**
     * View for back arrow, only shown in mode 2
     */
    private View cancelView;

    /**
     * Title view, shows the passed domain in mode 2
     */
    private TextView titleView;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The title case can only be reached in mode 1, because onResume attaches this
            // listener to the title only then.
            switch (v.getId()) {

                case R.id.action_bar_image_cancel:
                    onBackRequested();
                    break;

                case R.id.action_bar_title_view:
                    onTitleTapped();
                    break;

                case R.id.action_bar_refresh:
                    logger.detail("LoginActivity", "refresh button clicked");
                    loadLoginUrl();
                    break;
            }
        }
    };

    private void onTitleTapped() {
        tapCount++;
        // Taps one to six do nothing. The seventh resets the count to 0 and opens the picker.
        if (tapCount == 7) {
            tapCount = 0;
            showDomainDialog();
        }
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    private void showDomainDialog() {
        DomainConfig.Environment[] envs = DomainConfig.Environment.values();
        ArrayList<String> list = new ArrayList<String>();

        for (DomainConfig.Environment env : envs)
            list.add(env.toString());

        // The current environment is preselected, with PRODUCTION used when the environment or its
        // value is null.
        DropDownFragment dropDownFragment =  DropDownFragment.newInstance(list,
                (environment == null || environment.getEnvironment() == null) ? DomainConfig.Environment.PRODUCTION.toString() : environment.getEnvironment().toString(),
                R.string.domain_list_title);
        dropDownFragment.setListener(LoginFragment.this);
        dropDownFragment.show(hostActivity.getSupportFragmentManager(), "loginDomainListDialogue");
    }

    @Override
    public void onItemSelected(String envName) {

        // valueOf throws for a name that is not a constant. The names offered come from values()
        // in showDomainDialog.
        environment = new DomainConfig(DomainConfig.Environment.valueOf(envName));
        loginUrl = OAuthUrls.buildAuthorizeUrl(environment, null, null);
        // The finish URL is rebuilt from the chosen domain's OAuth URL plus "/oauthcomplete.aspx",
        // so the web client detects completion for the new environment.
        webClient.setFinishUrl(OAuthUrls.buildOAuthUrl(environment.getDomain()) + "/oauthcomplete.aspx");
        loadLoginUrl();
    }

    @Override
    public void onClearClicked() {

        // Clearing resets the environment to PRODUCTION but does not rebuild the URLs or reload
        // the page.
        environment = new DomainConfig(DomainConfig.Environment.PRODUCTION);
    }

    @Override
    public void onCancelClicked() {

        return;
    }

    private void loadLoginUrl() {
        webView.loadUrl(loginUrl);
    }

    private boolean readArguments() {
        boolean ret = true;
        // Without extras the host is finished, the pending load is cancelled, and true is
        // returned. With extras, mode defaults to 1 and false is returned.
        Bundle b = hostActivity.getIntent().getExtras();
        if (b == null) {
            hostActivity.finish();
            loadPending2 = false;
        } else {
            mode = b.getInt("mode", 1);
            ret = false;
        }

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        logger.detail("LoginActivity", "onCreate");
        if (readArguments())
            return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View loginActivityLayout = inflater.inflate(R.layout.login_activity, container, false);

        // The action bar is set up first, using the mode that readArguments stored in onCreate.
        setupActionBar();
        setupWebView(loginActivityLayout);

        return loginActivityLayout;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        hostActivity = (AccountAwareActivity) getActivity();
    }

    private void setupActionBar() {

        ActionBar actionBar = hostActivity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        View v = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.login_activity_actionbar, null, false);
        refreshView = ViewUtils.findView(v, R.id.action_bar_refresh);
        cancelView = ViewUtils.findView(v, R.id.action_bar_image_cancel);
        titleView = ViewUtils.findView(v, R.id.action_bar_title_view);

        if (mode == 2) {
            cancelView.setVisibility(View.VISIBLE);
            // In mode 2 the extras are assumed present, since the mode itself was read from them.
            String domain = hostActivity.getIntent().getExtras().getString("domain", null);
            if (domain != null) {
                titleView.setText(domain);
            }
        }

        actionBar.setCustomView(v);
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.detail("LoginActivity", "onStart");

        // The first load waits until onStart. Clearing the flag stops later onStart calls from
        // reloading the page.
        if (loadPending2) {
            webView.loadUrl(loginUrl);
            loadPending2 = false;
        }
    }

    private void setupWebView(View loginActivityLayout) {

        Bundle b = hostActivity.getIntent().getExtras();
        // Without extras, webView and webClient stay null; readArguments has already finished the
        // host in that case.
        if (b == null)
            return;
        loginUrl = b.getString("startUrl", null);
        String finishUrl = b.getString("finishUrl", null);
        // Both URLs are required, and a missing one throws instead of showing a blank page.
        if (loginUrl == null || finishUrl == null) {
            throw new RuntimeException("Invalid or missing arguments");
        }

        webView = ViewUtils.findView(loginActivityLayout, R.id.webview);
        // The cache is cleared and disabled and saved passwords and form data are turned off, so
        // each load is fetched fresh and nothing typed is stored by the WebView.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        // Page JavaScript can call the bridge through the global name "Android".
        webView.addJavascriptInterface(new JsBridge(), "Android");

        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies are removed before any login page loads.
        cookieManager.removeSessionCookie();

        webClient = new BaseLoginWebViewClient(finishUrl, getContext()) {

            @Override
            public void onPageFinished(WebView view, String url) {
                // back from the privacy policy page returns to the login page
                privacyPolicyShown = url.contains("PrivacyPolicy");
                super.onPageFinished(view, url);
            }

            @Override
            protected void onFinishUrlReached(String url) {

                logger.detail("LoginActivity", "Authentication completed");
                if (!authCompleted) {
                    startAuthentication(url, environment);
                    authCompleted = true;
                }
            }

            @Override
            protected void onHostLookupError() {
                showErrorPage(getString(R.string.webpop_host_error));
            }

            @Override
            protected void onTimeoutError() {
                showErrorPage(getString(R.string.webpop_server_error));
            }
        };

        webClient.setAssetLoadErrorCallback(new AssetLoadErrorCallback() {

            @Override
            protected void onAssetLoadError() {
                showErrorPage(getString(R.string.webpop_asset_load_error));
            }
        });

        webView.setWebViewClient(webClient);
    }

    private void showErrorPage(String e) {
        if (!NetworkUtils.isConnected(getContext())) {
            // When offline, the offline message replaces the given one. Either message is passed
            // as the errorStr query value of the bundled offline.html.
            String url = "file:///android_asset/webviewerrors/offline.html?errorStr=" + getString(R.string.webpop_offline_login_error_page);
            webView.loadUrl(url);
        } else {
            String url = "file:///android_asset/webviewerrors/offline.html?errorStr=" + e;
            webView.loadUrl(url);
        }
    }

    private void startAuthentication(String authResponseUrl, DomainConfig config) {

        // The WebView and action bar are hidden while the LoadingFragment dialog shows. The
        // LoginTask result arrives in onSuccess or onError.
        webView.setVisibility(View.GONE);
        hostActivity.getSupportActionBar().hide();
        LoadingFragment.show(hostActivity, getString(R.string.webpop_loading_initialization));
        WorkflowModeHolder.getInstance().setMode(AuthState.NORMAL);
        new LoginTask(getContext(), authResponseUrl, config, this).executeDefault();
    }

    @Override
    public void onSuccess(Account account) {

        LoadingFragment.dismiss(hostActivity);
        // A null account is treated like a failure and leads back out of the login.
        if (account != null) {
            proceedToApp(hostActivity);
        } else {
            onBackRequested();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onError(Exception e) {

        LoadingFragment.dismiss(hostActivity);
        // Errors are not shown to the user; the dialog is closed and the back handling runs.
        onBackRequested();
    }

    /**
     * Bridge exposed to the login page's JavaScript as "Android"
     */
    public class JsBridge {

        @JavascriptInterface
        public void regularLogin() {

            Intent intent = hostActivity.getIntent();
            if (intent != null) {
                // If the intent has no "normal_url" extra, loginUrl becomes null.
                loginUrl = intent.getStringExtra("normal_url");
            }

            // JavascriptInterface methods run off the UI thread, so the WebView call is posted to
            // the UI thread.
            hostActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl(loginUrl);
                }
            });
        }
    }

    /**
     * Returns from the privacy policy page to the login page, otherwise leaves the login.
     */
    public void onBackRequested() {
        // After the privacy policy the login page is reloaded instead of leaving.
        if (privacyPolicyShown) {
            loadLoginUrl();
        } else {
            hostActivity.finishLogin();
            WorkflowModeHolder.getInstance().setMode(AuthState.NORMAL);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        refreshView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        // Only mode 1 gets the title listener, so the domain picker is unreachable in mode 2.
        if (mode == 1)
            titleView.setOnClickListener(clickListener);
    }

    @Override
    public void onPause() {

        super.onPause();

        refreshView.setOnClickListener(null);
        cancelView.setOnClickListener(null);
        if (mode == 1) {
            titleView.setOnClickListener(null);
        }
    }

    public static void proceedToApp(Activity hostActivity) {

        SecureForm.setSecureMode(true);
        // A current account must exist, because its lock state decides where to go.
        if (!AccountController.getInstance().getCurrentAccount().isAccountLocked()) {

            AppUtils.registerDeviceForPush(hostActivity, AccountController.getInstance().getCurrentAccount());
            AllInOneActivity.start(hostActivity);
            hostActivity.finish();

        } else {

            // A locked account goes to DeviceLockedActivity and skips push registration.
            DeviceLockedActivity.start(hostActivity, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            hostActivity.finish();
        }
    }
}
