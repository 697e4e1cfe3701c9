package com.bradarex.customworkflow.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.activity.AccountAwareActivity;
import com.bradarex.customworkflow.fragments.LoadingFragment2;
import com.bradarex.customworkflow.fragments.LoginFragment;

/**
 * Sign-in screen. Hosts the web sign-in ({@link LoginFragment}) or, for a Workspace single sign-on,
 * the silent token sign-in ({@link LoadingFragment2}), which finishes with RESULT_OK or
 * RESULT_CANCELED.
 */
public class LoginActivity extends AccountAwareActivity {

    /**
     * When the extra is absent, the web sign-in is shown.
     */
    private static final String EXTRA_WORKSPACE = "workspace";

    /**
     * Web sign-in on the production environment. Built from the application context; a caller
     * outside an activity adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent createLoginIntent() {
        DomainConfig config = new DomainConfig(DomainConfig.Environment.PRODUCTION);
        Intent intent = new Intent(SecureForm.getAppContext(), LoginActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("startUrl", OAuthUrls.buildAuthorizeUrl(config, null, null));
        // This equals the redirect_uri in the authorize URL, so the web client's prefix match
        // catches the redirect with its code.
        intent.putExtra("finishUrl", OAuthUrls.buildOAuthUrl(config.getDomain()) + "/oauthcomplete.aspx");
        // Read back from the intent, so it is the same string as startUrl.
        intent.putExtra("normal_url", intent.getStringExtra("startUrl"));
        return intent;
    }

    /**
     * Silent sign-in with the Workspace tokens; may be started from the application context.
     */
    public static Intent createWorkspaceLoginIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_WORKSPACE, true);
        // Needed because the context may be the application context, which cannot start an
        // activity in an existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_activity);
        // After a recreation, the fragment manager restores the "login" fragment itself; adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getBooleanExtra(EXTRA_WORKSPACE, false)
                    ? LoadingFragment2.newInstance() : LoginFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "login").commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar.getCustomView() != null) {
            // The sign-in's bar view holds the title, and spans the bar so that refresh sits at its end.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(actionBar.getCustomView(), new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("login");
        // The web sign-in handles Back itself only while it is shown; otherwise the default Back
        // finishes the screen.
        if (fragment instanceof LoginFragment && fragment.isVisible()) {
            ((LoginFragment) fragment).onBackRequested();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finishLogin() {
        finish();
    }
}
