/*
 * Covers starting the app and signing in through the web sign-in screen under Robolectric, with
 * LocalStore rooted in a per-test folder. A launch with no account starts LoginActivity. The tests
 * then call the sign-in's WebViewClient directly with finish URLs, and awaitStartedActivity pumps
 * the main looper until the next screen starts. signInThroughThePage is shared by the tests that
 * need a signed-in account, and SettingsTest reuses awaitStartedActivity. The environment picker
 * test restores the chosen environment in a finally block because that choice outlives the screen.
 */
package com.bradarex.customworkflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradarex.customworkflow.activity.login.LoginActivity;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.fragments.LoginFragment;
import com.bradarex.customworkflow.testing.ShadowSyncRequestResolver;
import com.bradarex.customworkflow.fragments.WorkflowListFragment;
import com.bradarex.customworkflow.view.DropDownFragment;
import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.workflows.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Start and sign-in: the launcher sends a user without an account to the web sign-in; the sign-in
 * page's finish URL with its code signs in and opens the tabs; the hidden environment picker
 * changes the sign-in page; a locked account gets the device-locked screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncRequestResolver.class)
public class LoginFlowTest {

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScreensTestData.clear();
        LocalStore.setRoot(store.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        ScreensTestData.clear();
        LocalStore.setRoot(null);
    }

    /** Runs the main looper until the next started activity shows up (background tasks run meanwhile). */
    static Intent awaitStartedActivity(Application app) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        // fail throws, so the return after it is never reached; it is there only because the
        // method must return a value.
        fail("no activity started");
        return null;
    }

    private static WebView webView(LoginActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void launchWithoutAccountOpensTheWebSignIn() throws Exception {
        // No account exists after clear, so the launcher is expected to start LoginActivity and
        // finish itself.
        AllInOneActivity launcher = Robolectric.buildActivity(AllInOneActivity.class).setup().get();

        Intent next = awaitStartedActivity(app);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The web view must load the start URL carried in the intent.
        assertEquals(next.getStringExtra("startUrl"), shadowOf(webView(login)).getLastLoadedUrl());
        ((LoginFragment.JsBridge) shadowOf(webView(login)).getJavascriptInterface("Android")).regularLogin();
        // Idles so that any posted load runs before the URL is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(next.getStringExtra("startUrl"), shadowOf(webView(login)).getLastLoadedUrl());
    }

    /** Signs a new store user in through the sign-in page's finish URL; returns the started tabs' intent. */
    private Intent signInThroughThePage() throws Exception {
        // A code LocalStore issues for a newly added user, carried back in the finish URL.
        String code = LocalStore.issueCode(LocalStore.addUser("ada@acme.example", "Ada", "Lovelace"));
        Intent intent = LoginActivity.createLoginIntent();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        WebView web = webView(login);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Builds the URL the page redirects to on success, with the code and the subdomain as
        // query parameters; the subdomain later becomes the account's domain.
        String finishUrl = intent.getStringExtra("finishUrl") + "?code=" + code + "&subdomain=acme";
        // true means the client handles the URL itself instead of letting the web view load it.
        assertTrue(client.shouldOverrideUrlLoading(web, finishUrl));
        Intent next = awaitStartedActivity(app);
        // The sign-in screen must close once it has started the next screen.
        assertTrue(login.isFinishing());
        return next;
    }

    @Test
    public void finishUrlWithCodeSignsInAndOpensTheTabs() throws Exception {
        Intent next = signInThroughThePage();

        assertEquals(AllInOneActivity.class.getName(), next.getComponent().getClassName());
        Account account = AccountController.getInstance().getCurrentAccount();
        assertEquals("ada@acme.example", account.getUsername());
        // The domain comes from the subdomain parameter of the finish URL.
        assertEquals("acme", account.getDomain());

        AllInOneActivity tabs = Robolectric.buildActivity(AllInOneActivity.class, next).setup().get();
        Fragment shown = tabs.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof WorkflowListFragment);
        // With an account present, the tabs stay open instead of sending the user back to sign-in.
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void deviceLockedOnTheServerLocksTheAppUntilUnlocked() throws Exception {
        Intent tabsIntent = signInThroughThePage();
        // The server-side lock is keyed by the device id registered during sign-in and by the
        // account's user id.
        String deviceId = WorkflowPreferences.getRegisteredDeviceId(app);
        String userId = AccountController.getInstance().getCurrentAccount().getSharefileUserId();
        // Locked only after sign-in, so only the check made by the tabs can notice it.
        LocalStore.setDeviceLocked(deviceId, userId, true);

        AllInOneActivity tabs = Robolectric.buildActivity(AllInOneActivity.class, tabsIntent).setup().get();
        // The tabs are expected to start DeviceLockedActivity, finish, and mark the stored account
        // as locked.
        Intent locked = awaitStartedActivity(app);
        assertEquals(DeviceLockedActivity.class.getName(), locked.getComponent().getClassName());
        assertTrue(tabs.isFinishing());
        assertTrue(AccountController.getInstance().getCurrentAccount().isAccountLocked());

        // Unlocked on the server before the locked screen is created, so that screen is expected
        // to send the user back to the tabs and finish.
        LocalStore.setDeviceLocked(deviceId, userId, false);
        DeviceLockedActivity lockScreen = Robolectric.buildActivity(DeviceLockedActivity.class, locked).setup().get();
        assertEquals(AllInOneActivity.class.getName(), awaitStartedActivity(app).getComponent().getClassName());
        assertTrue(lockScreen.isFinishing());
    }

    @Test
    public void refusedCodeLeavesTheSignInWithoutAccount() throws Exception {
        Intent intent = LoginActivity.createLoginIntent();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        WebView web = webView(login);

        // Passes a code the store never issued; the return value is not checked, only what
        // follows.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, intent.getStringExtra("finishUrl") + "?code=forged");

        // The same 400 by 25 ms wait as awaitStartedActivity, but it ends when the sign-in
        // finishes, since no activity should start.
        for (int i = 0; i < 400 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(login.isFinishing());
        // Finishing without starting a screen and without an account shows that the refused code
        // leads nowhere.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(AccountController.getInstance().getCurrentAccount());
    }

    @Test
    public void seventhTitleTapPicksTheServerEnvironment() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createLoginIntent()).setup().get();
        View title = login.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title_view);
        WebView web = webView(login);
        // Six taps must not open the picker and the seventh must, so the count is exact.
        for (int i = 0; i < 6; i++) {
            title.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(login.getSupportFragmentManager().findFragmentByTag("loginDomainListDialogue"));

        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DropDownFragment picker = (DropDownFragment) login.getSupportFragmentManager().findFragmentByTag("loginDomainListDialogue");
        assertNotNull(picker);
        // Choosing staging must reload the page from the staging authorize URL and make the client
        // claim the staging completion URL.
        picker.onSelected("STAGING");
        try {
            String loaded = shadowOf(web).getLastLoadedUrl();
            assertTrue(loaded, loaded.startsWith("https://secure.sharefilestaging.example/oauth/authorize.aspx"));
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                    "https://secure.sharefilestaging.example/oauth/oauthcomplete.aspx?code=x"));
        } finally {
            // the chosen environment outlives the screen; back to production for the other tests
            ((LoginFragment) login.getSupportFragmentManager().findFragmentByTag("login")).onClearClicked();
        }
    }

    @Test
    public void lockedAccountGetsTheDeviceLockedScreen() throws Exception {
        // An account set directly and marked locked, without any sign-in through the store.
        Account account = new Account();
        account.setUsername("ada@acme.example");
        account.setAccountLocked(true);
        AccountController.getInstance().setCurrentAccount(account);

        // With only a locked account, the launcher is expected to go to the locked screen and
        // finish.
        AllInOneActivity launcher = Robolectric.buildActivity(AllInOneActivity.class).setup().get();

        Intent next = awaitStartedActivity(app);
        assertEquals(DeviceLockedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void loadErrorsShowTheErrorPageWithTheirText() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createLoginIntent()).setup().get();
        WebView web = webView(login);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Each error code maps to its own text, which appears unencoded in the errorStr parameter
        // of the error page URL.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://secure.sharefile.example/");
        assertEquals("file:///android_asset/webviewerrors/offline.html?errorStr=" + login.getString(R.string.webpop_host_error),
                shadowOf(web).getLastLoadedUrl());
        // A missing asset gets the asset-load text rather than the host-lookup text.
        client.onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "no file", "file:///android_asset/x.html");
        assertEquals("file:///android_asset/webviewerrors/offline.html?errorStr=" + login.getString(R.string.webpop_asset_load_error),
                shadowOf(web).getLastLoadedUrl());
    }
}
