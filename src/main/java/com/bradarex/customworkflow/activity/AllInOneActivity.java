package com.bradarex.customworkflow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.activity.login.LoginActivity;
import com.bradarex.customworkflow.config.MdxPolicyConfig;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.Sharefile.TokenFetcher;
import com.bradarex.customworkflow.database.FormTab;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.fragments.AutoDownloadMediaFragment;
import com.bradarex.customworkflow.fragments.BaseCursorFragment;
import com.bradarex.customworkflow.fragments.BaseTitleFragment;
import com.bradarex.customworkflow.fragments.FormsListFragment;
import com.bradarex.customworkflow.fragments.LegalNoticeFragment;
import com.bradarex.customworkflow.fragments.LoginFragment;
import com.bradarex.customworkflow.fragments.PrivacyPolicyFragment;
import com.bradarex.customworkflow.fragments.SettingsFragment;
import com.bradarex.customworkflow.fragments.SubmitMediaDataFragment;
import com.bradarex.customworkflow.fragments.WorkflowListFragment;
import com.bradarex.customworkflow.fragments.asynctasks.InitConfigTask;
import com.bradarex.customworkflow.utils.SsoTokenHelper;

/**
 * The launcher and main screen. Without an account it loads the MDX policies, then signs in with
 * the Workspace tokens, the MDX agent's SAML token when wrapped, or else the web sign-in (also the
 * fallback of the other two); with a locked account the device-locked screen; otherwise it shows
 * the tabs: templates, favourites, in progress, submitted and settings, with a search field over
 * the lists.
 */
public class AllInOneActivity extends AccountAwareActivity implements SettingsFragment.SettingsListener,
        BaseTitleFragment.ActionBarTitleListener, View.OnClickListener {

    private static final String EXTRA_TAB = "tab";
    private static final String SETTINGS_TAB = "SETTINGS";
    private static final int REQUEST_WORKSPACE_LOGIN = 1;
    private static final int[] TAB_IDS = {R.id.tab_templates, R.id.tab_favorites, R.id.tab_in_progress,
            R.id.tab_submitted, R.id.tab_settings};

    private TextView titleView;
    private EditText searchView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AllInOneActivity.class));
    }

    /**
     * @param tabName a {@link FormTab} name; the tab shown first
     */
    public static Intent createIntent(Context context, String tabName) {
        Intent intent = new Intent(context, AllInOneActivity.class);
        intent.putExtra(EXTRA_TAB, tabName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = AccountController.getInstance().getCurrentAccount();
        if (account == null) {
            new InitConfigTask(new InitConfigTask.InitListener() {
                @Override
                public void onInitialized() {
                    if (SsoTokenHelper.isReceiverInstalled(AllInOneActivity.this)
                            && !SsoTokenHelper.isSsoTokenMissing(AllInOneActivity.this)) {
                        // without NEW_TASK, which would cancel the result at once
                        startActivityForResult(LoginActivity.createWorkspaceLoginIntent(AllInOneActivity.this)
                                .setFlags(0), REQUEST_WORKSPACE_LOGIN);
                    } else if (MdxPolicyConfig.isAppWrapped(AllInOneActivity.this)) {
                        fetchSamlToken(true);
                    } else {
                        startWebSignIn();
                    }
                }
            }).executeDefault();
            return;
        }
        if (account.isAccountLocked()) {
            DeviceLockedActivity.start(this, 0);
            finish();
            return;
        }
        setContentView(R.layout.all_in_one_activity);
        setupActionBar();
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        if (savedInstanceState == null) {
            String tab = getIntent().getStringExtra(EXTRA_TAB);
            showTab(TextUtils.isEmpty(tab) ? FormTab.TEMPLATES.name() : tab);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WORKSPACE_LOGIN) {
            if (resultCode == RESULT_OK) {
                LoginFragment.proceedToApp(this);
            } else {
                startWebSignIn();
            }
        }
    }

    /**
     * Signs in with the MDX agent's SAML token; a silent fetch that asks for it is retried
     * non-silently, any other failure falls back to the web sign-in.
     */
    private void fetchSamlToken(final boolean silent) {
        new TokenFetcher(this, new TokenFetcher.FetchCallback() {
            @Override
            public void onSuccess() {
                LoginFragment.proceedToApp(AllInOneActivity.this);
            }

            @Override
            public void onError(Exception ex) {
                startWebSignIn();
            }

            @Override
            public void onRetryRequired() {
                if (silent) {
                    fetchSamlToken(false);
                } else {
                    startWebSignIn();
                }
            }
        }).fetchToken(silent, null);
    }

    private void startWebSignIn() {
        startActivity(LoginActivity.createLoginIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tab = intent.getStringExtra(EXTRA_TAB);
        if (!TextUtils.isEmpty(tab)) {
            showTab(tab);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        View view = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.all_in_one_actionbar, null, false);
        titleView = (TextView) view.findViewById(R.id.action_bar_title);
        searchView = (EditText) view.findViewById(R.id.search_input);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof BaseCursorFragment && fragment.isAdded()) {
                    if (s.length() == 0) {
                        ((BaseCursorFragment) fragment).clearFilter();
                    } else {
                        ((BaseCursorFragment) fragment).setFilter(s.toString());
                    }
                }
            }
        });
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_templates:
                showTab(FormTab.TEMPLATES.name());
                break;
            case R.id.tab_favorites:
                showTab(FormTab.FAVORITES.name());
                break;
            case R.id.tab_in_progress:
                showTab(FormTab.IN_PROGRESS.name());
                break;
            case R.id.tab_submitted:
                showTab(FormTab.SUBMITTED.name());
                break;
            case R.id.tab_settings:
                showTab(SETTINGS_TAB);
                break;
        }
    }

    /**
     * Replaces the content with the tab's fragment, dropping any settings sub-page.
     */
    private void showTab(String tabName) {
        Fragment fragment;
        Bundle args = new Bundle();
        if (SETTINGS_TAB.equals(tabName)) {
            fragment = SettingsFragment.newInstance();
        } else if (FormTab.IN_PROGRESS.name().equals(tabName) || FormTab.SUBMITTED.name().equals(tabName)) {
            fragment = new FormsListFragment();
            args.putSerializable("formType", FormTab.IN_PROGRESS.name().equals(tabName)
                    ? FormsEntity.FormType.IN_PROGRESS : FormsEntity.FormType.SUBMITTED);
            fragment.setArguments(args);
        } else {
            fragment = new WorkflowListFragment();
            args.putBoolean("listFavorite", FormTab.FAVORITES.name().equals(tabName));
            fragment.setArguments(args);
        }
        int selected = SETTINGS_TAB.equals(tabName) ? TAB_IDS.length - 1 : FormTab.valueOf(tabName).ordinal();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == selected);
        }
        searchView.setText(null);
        searchView.setVisibility(fragment instanceof BaseCursorFragment ? View.VISIBLE : View.GONE);
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }

    private void showSettingsPage(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onActionBarTitleChanged(int titleResId) {
        titleView.setText(titleResId);
    }

    @Override
    public void onTitleRequested(int rTitle) {
        titleView.setText(rTitle);
    }

    /**
     * Opens the legal notice (the settings screen's legal-notice request).
     */
    @Override
    public void onInitialized() {
        showSettingsPage(LegalNoticeFragment.newInstance());
    }

    @Override
    public void onPrivacyPolicyRequested() {
        showSettingsPage(PrivacyPolicyFragment.newInstance());
    }

    @Override
    public void onAutoDownloadRequested() {
        showSettingsPage(AutoDownloadMediaFragment.newInstance());
    }

    @Override
    public void onSubmitMediaRequested() {
        showSettingsPage(SubmitMediaDataFragment.newInstance());
    }

    /**
     * The account is gone after log out: back to the sign-in.
     */
    @Override
    public void onAccountDeleteFinished() {
        startActivity(LoginActivity.createLoginIntent());
        finish();
    }
}
