/*
 * Exercises the settings tab of AllInOneActivity with a sync backend running in a temporary
 * folder. setUp opens the tab and waits until the account's user name appears, so every test
 * starts on a loaded settings screen. shown and back idle the main looper so fragment transactions
 * have run before the container is read. The tests check that the switches and network rows write
 * WorkflowPreferences, that sub-pages replace the container and come back to SettingsFragment, and
 * that log out removes the accounts and starts the sign-in.
 */
package com.bradarex.customworkflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.bradarex.customworkflow.activity.login.LoginActivity;
import com.bradarex.customworkflow.backend.SyncTestSupport;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.fragments.AutoDownloadMediaFragment;
import com.bradarex.customworkflow.fragments.LegalNoticeFragment;
import com.bradarex.customworkflow.fragments.PrivacyPolicyFragment;
import com.bradarex.customworkflow.fragments.SettingsFragment;
import com.bradarex.customworkflow.fragments.SubmitMediaDataFragment;
import com.bradarex.customworkflow.testing.ShadowSyncRequestResolver;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings tab: account info, the ask-before switches, the network choices for media, clearing
 * downloads, legal notice, privacy policy and log out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncRequestResolver.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SyncTestSupport support;
    private AllInOneActivity activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScreensTestData.clear();
        // Started after clear so it begins from an empty database; the activity is built only once
        // the backend runs.
        support = SyncTestSupport.start(tmp.newFolder());
        activity = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        activity.findViewById(R.id.tab_settings).performClick();
        // The name fills in asynchronously, so the test polls rather than reading it once.
        SyncTestSupport.await("account shown",
                () -> "ann@acme.example".equals(text(R.id.username)));
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
        ScreensTestData.clear();
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the view is not in the current layout, so a polling condition stays
        // false instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    private Fragment shown() {
        // Idling first lets pending fragment transactions commit before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void back() {
        // Idles so that the back step's fragment change is applied before the next check.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowTheAccountAndKeepTheChoices() {
        assertEquals("acme", text(R.id.domain));
        assertEquals(activity.getString(R.string.settings_title), text(R.id.action_bar_title));

        Switch askDelete = activity.findViewById(R.id.ask_before_deleting_action);
        // On by default; a click flips both the switch and the stored preference at once.
        assertTrue(askDelete.isChecked());
        askDelete.performClick();
        assertFalse(WorkflowPreferences.isAskBeforeDelete(app));
        assertFalse(askDelete.isChecked());
        activity.findViewById(R.id.ask_before_submitting_action).performClick();
        assertFalse(WorkflowPreferences.isAskBeforeSubmit(app));

        activity.findViewById(R.id.auto_download_media_data_action).performClick();
        assertTrue(shown() instanceof AutoDownloadMediaFragment);
        activity.findViewById(R.id.network_setting_off_row).performClick();
        // The choice is stored as a string value.
        assertEquals("networkSettingOff", WorkflowPreferences.getAutoDownloadMediaData(app));
        back();
        assertTrue(shown() instanceof SettingsFragment);

        activity.findViewById(R.id.submit_media_data_action).performClick();
        assertTrue(shown() instanceof SubmitMediaDataFragment);
        activity.findViewById(R.id.network_setting_wifi_row).performClick();
        assertEquals("networkSettingWiFi", WorkflowPreferences.getSubmitMediaData(app));
        back();
        // One more idle before the summary text under the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.network_setting_wifi), text(R.id.submit_media_data));
    }

    @Test
    public void legalNoticeAndPrivacyPolicyOpenTheirPages() {
        activity.findViewById(R.id.legal_notice_action).performClick();
        assertTrue(shown() instanceof LegalNoticeFragment);
        WebView legal = activity.findViewById(R.id.webview);
        // The legal notice loads a bundled asset page and changes the action bar title.
        assertEquals("file:///android_asset/legal_notices.htm", shadowOf(legal).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.legal_notice), text(R.id.action_bar_title));
        // Uses the action bar's back view, unlike back(), which calls onBackPressed.
        activity.findViewById(R.id.action_bar_back).performClick();
        assertTrue(shown() instanceof SettingsFragment);

        activity.findViewById(R.id.privacy_policy_action).performClick();
        assertTrue(shown() instanceof PrivacyPolicyFragment);
        WebView privacy = activity.findViewById(R.id.webview);
        // Only the https scheme is checked, because the policy page is remote.
        assertTrue(shadowOf(privacy).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void clearingDownloadsAsksFirstAndRuns() throws Exception {
        activity.findViewById(R.id.clear_downloaded_files).performClick();
        // The confirmation must already be showing right after the tap.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Looks in the platform fragment manager, not the support one; the progress fragment's
        // absence marks the clearing as finished.
        SyncTestSupport.await("clearing done",
                () -> activity.getFragmentManager().findFragmentByTag("ProgressDialogFragment") == null);
    }

    @Test
    public void logOutRemovesTheAccountAndReturnsToSignIn() throws Exception {
        // The positive button of the confirmation dialog carries out the log out.
        activity.findViewById(R.id.action_log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent next = LoginFlowTest.awaitStartedActivity(app);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Every stored account must be gone, not just the current one unset.
        assertTrue(AccountProviderDao.getInstance().getAllAccounts().isEmpty());
        assertNull(AccountController.getInstance().getCurrentAccount());
    }
}
