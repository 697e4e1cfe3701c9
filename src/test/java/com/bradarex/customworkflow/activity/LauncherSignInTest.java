/*
 * Checks that a launch with no account reaches the tabs through single sign-on, when another
 * installed app answers a content provider with tokens. The test installs that app's package,
 * registers WorkspaceSsoProvider under the matching authority, and fills three paths, one of them
 * a code LocalStore issues for a new user. It then chains the screens by hand: the launcher starts
 * the sign-in, the sign-in finishes with a result, and that result is fed back to the launcher,
 * which starts the tabs. LocalStore's root points at a per-test folder that is unset afterwards.
 */
package com.bradarex.customworkflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.bradarex.customworkflow.activity.login.LoginActivity;
import com.bradarex.customworkflow.backend.SyncTestSupport;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.fragments.WorkflowListFragment;
import com.bradarex.customworkflow.testing.ShadowSyncRequestResolver;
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

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher's sign-ins for a user without an account other than the web sign-in: Workspace
 * single sign-on when the Workspace app holds tokens. (The MDX-wrapped sign-in needs the MDX
 * agent's classes in the app, which no stand-in supplies.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncRequestResolver.class)
public class LauncherSignInTest {

    /**
     * The backing folder for LocalStore, set in setUp and unset in tearDown.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScreensTestData.clear();
        // Users and codes issued in this test live in this test's folder.
        LocalStore.setRoot(store.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        ScreensTestData.clear();
        LocalStore.setRoot(null);
    }

    /** The Workspace app's SSO data provider: answers each path with the value the test gave it. */
    public static class WorkspaceSsoProvider extends ContentProvider {
        /**
         * Keyed by the last path segment of each query URI; the test fills it after the provider
         * is built.
         */
        final Map<String, String> values = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always one row in a single column; a path with no value still yields that row,
            // holding null, rather than an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{"column1"});
            cursor.addRow(new Object[]{values.get(uri.getLastPathSegment())});
            return cursor;
        }

        /**
         * Only query is used in the test; the other operations answer nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues contentValues) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues contentValues, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Polls until an activity start is recorded. getNextStartedActivity removes the intent from
     * Robolectric's queue, so the lambda saves the one it saw in the array.
     */
    private Intent next() throws Exception {
        final Intent[] next = new Intent[1];
        SyncTestSupport.await("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void workspaceSingleSignOnReachesTheTabs() throws Exception {
        // The package is installed so that the app can find it on the device.
        PackageInfo receiver = new PackageInfo();
        receiver.packageName = "com.pelvaro.Receiver";
        shadowOf(app.getPackageManager()).installPackage(receiver);
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.pelvaro.client.Receiver.workspaceSSO.SSOLibDataProvider";
        // create(info) registers the provider under that authority, so queries on it reach this
        // instance.
        WorkspaceSsoProvider workspace = Robolectric.buildContentProvider(WorkspaceSsoProvider.class).create(info).get();
        // The token path answers with a freshly issued code; the other two paths give the service
        // data as JSON and a store address.
        workspace.values.put("getAthenaSecondaryTokenShareFile",
                LocalStore.issueCode(LocalStore.addUser("ada@acme.example", "Ada", "Lovelace")));
        workspace.values.put("getShareFileData", "{\"DsAuthTokenUrl\":\"https://acme.sharefile.example/dsauth\","
                + "\"CwcCustomer\":{\"Id\":\"acme\",\"GeoId\":\"us\"}}");
        workspace.values.put("getActiveWorkspaceStoreAddress", "https://store.acme.example");

        // With no account, the launcher is expected to start the sign-in screen.
        AllInOneActivity launcher = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        Intent signIn = next();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        // The sign-in runs from the provider's data without any tap on the page, and finishes when
        // done.
        SyncTestSupport.await("the Workspace sign-in", login::isFinishing);
        // Hands the sign-in's result code and data back to the launcher as an activity result; the
        // launcher then starts the tabs.
        shadowOf(launcher).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        Intent tabsIntent = next();
        assertEquals(AllInOneActivity.class.getName(), tabsIntent.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        Account account = AccountController.getInstance().getCurrentAccount();
        // The account must record the single sign-on login type rather than the web one.
        assertEquals(Account.LoginType.WORKSPACE_LOGIN, account.getLoginType());
        assertEquals("ada@acme.example", account.getUsername());
        // Opening the tabs with that intent must show the workflow list.
        AllInOneActivity tabs = Robolectric.buildActivity(AllInOneActivity.class, tabsIntent).setup().get();
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WorkflowListFragment);
    }
}
