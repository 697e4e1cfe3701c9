/*
 * Drives the forms tabs of AllInOneActivity under Robolectric, against a sync backend that
 * SyncTestSupport starts in a temporary folder. setUp puts three submissions on the server through
 * SubmissionsApi: two left in progress and one moved to SUBMITTED. It then pulls them into the
 * local database with SyncEngine, and only after that builds the activity, so the lists open
 * already filled. The tests reach rows through showTab, awaitRows and row, act on them through
 * long-press menus and dialogs, and check started intents, the clipboard and FormsDao entities.
 * ScreensTestData.clear runs before and after each test because the database and singletons
 * outlive it.
 */
package com.bradarex.customworkflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarex.customworkflow.backend.SharefileWorkflowBackend;
import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.backend.SyncTestSupport;
import com.bradarex.customworkflow.backend.SubmitState;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.errorhandler.ErrorDialogs;
import com.bradarex.customworkflow.errorhandler.ErrorReason;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.testing.ShadowSyncRequestResolver;
import com.pelvaro.workflows.R;

import io.swagger.client.Configuration;
import io.swagger.client.api.SubmissionsApi;
import io.swagger.client.model.Submission;

import java.util.Arrays;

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
 * The drafts and submitted tabs: open a form, delete with and without asking, share a submitted
 * form's link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncRequestResolver.class)
public class FormsListTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards; setUp hands a new
     * subfolder of it to the sync support.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the backend started in setUp, which tearDown must stop.
     */
    private SyncTestSupport support;
    private AllInOneActivity activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing first removes rows and any current account left by an earlier test in the same
        // process.
        ScreensTestData.clear();
        // Started before any submission below is created on the server.
        support = SyncTestSupport.start(tmp.newFolder());
        // the backend puts the account's token on the default client the API below uses
        SharefileWorkflowBackend.create();
        // Built on the default client only after create, so its calls carry the account's token.
        SubmissionsApi submissions = new SubmissionsApi(Configuration.getDefaultApiClient());
        submissions.initiateSubmission("wt-inspection", "Draft one");
        submissions.initiateSubmission("wt-inspection", "Draft two");
        // Only this result is kept, because its id and version are needed to move it to SUBMITTED.
        Submission sent = submissions.initiateSubmission("wt-field-types", "Sent one");
        // Passing back the version returned by initiateSubmission gives the update the
        // submission's current version; the server then holds two drafts and one submitted form.
        submissions.updateSubmissionById(sent.getId(),
                new Submission().state(Submission.StateEnum.SUBMITTED).version(sent.getVersion()));
        // The pull and sync steps run in pairs: workflows and templates, then in-progress forms,
        // then submitted forms. The tests expect two draft rows and one submitted row in the
        // database after these steps.
        SyncEngine engine = SyncEngine.getInstance();
        engine.pullOnlyWorkflows();
        engine.syncTemplateEntities();
        engine.pullInProgressForms();
        engine.syncInProgressFormEntities();
        engine.pullSubmittedForms();
        engine.syncSubmittedFormEntities();
        // Built last, so the tabs read a database that is already filled; setup() takes the
        // activity through create, start and resume.
        activity = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
        ScreensTestData.clear();
    }

    /**
     * Both tabs show their rows in the same ListView, which is looked up again on each call.
     */
    private ListView list() {
        return activity.findViewById(R.id.baseList);
    }

    /**
     * Idles the main looper, taps the tab, then waits for the given row count.
     */
    private void showTab(int tab, final int rows) throws Exception {
        // pending list notices run before the tap, as on a device
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(tab).performClick();
        awaitRows(rows);
    }

    /**
     * Waits until the adapter reports exactly that many entries, then measures and lays out the
     * list at a fixed 480 by 800. ListView creates its child row views only during layout, so
     * without this getChildCount stays zero and row finds nothing.
     */
    private void awaitRows(final int rows) throws Exception {
        SyncTestSupport.await(rows + " rows", () -> list().getAdapter().getCount() == rows);
        ListView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Searches only the laid-out children, so the wanted row must fit within the 800-pixel height.
     * It matches the name text exactly and returns the inner root, which is the view the tests
     * click and long-press.
     */
    private View row(String title) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.form_textFormName)).getText().toString())) {
                return row.findViewById(R.id.form_row_root);
            }
        }
        // Thrown as an AssertionError so that a missing row fails the test instead of leading to a
        // null.
        throw new AssertionError("no row " + title);
    }

    /** Long-presses the row and picks the menu item with the given title. */
    private void menu(String title, int itemTitle) {
        // The long-press is expected to open a dialog that lists the actions; the latest shown
        // dialog is taken to be that sheet.
        row(title).performLongClick();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = sheet.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Compares each adapter item's toString with the resolved string, so the item text
            // must match exactly.
            if (activity.getString(itemTitle).equals(items.getAdapter().getItem(i).toString())) {
                // The view argument is null; the click goes to the list's item listener with both
                // position and id set to i.
                items.performItemClick(null, i, i);
                // Idling lets anything the item posts to the main thread, such as a follow-up
                // dialog, appear before the caller looks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(itemTitle));
    }

    /**
     * Takes the first form with that exact title; with no match, get(0) on the empty list throws.
     */
    private long idOf(String title) {
        return FormsDao.getInstance().query("title = ?", new String[]{title}, null).get(0).getId();
    }

    @Test
    public void draftOpensInTheFormScreenAndIsDeletedAfterAsking() throws Exception {
        // Two rows: the two in-progress submissions created in setUp.
        showTab(R.id.tab_in_progress, 2);

        row("Draft one").performClick();
        // A plain tap is expected to start FormsPageActivity in progress mode, with the form's
        // database id.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(FormsPageActivity.class.getName(), open.getComponent().getClassName());
        // The mode travels as the enum ordinal; the -1 default makes a missing extra fail the
        // assertion.
        assertEquals(FormMode.PROGRESS.ordinal(), open.getIntExtra("formMode", -1));
        assertEquals(idOf("Draft one"), open.getLongExtra("formId", -1));

        // Ask-before-delete is on by default, as SettingsTest also expects, so the delete action
        // must bring up the confirmation.
        menu("Draft one", R.string.delete_action);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_delete_in_progress_form),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Confirming removes the row; awaitRows(1) lays the list out again so that row can find
        // the remaining draft.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRows(1);
        // Throws if the wrong draft was deleted.
        row("Draft two");

        // without asking
        WorkflowPreferences.setAskBeforeDelete(app, false);
        menu("Draft two", R.string.delete_action);
        // No dialog is answered here, so the list emptying shows the delete ran straight away.
        awaitRows(0);
    }

    @Test
    public void submittedFormsLinkIsCopiedAndShared() throws Exception {
        // Registers an activity that resolves plain-text ACTION_SEND, which gives the share step a
        // target to offer.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        // One row: the form moved to SUBMITTED in setUp.
        showTab(R.id.tab_submitted, 1);

        menu("Sent one", R.string.share_link_action);
        // The copy may finish off the main thread, so the test polls until the clipboard holds a
        // clip.
        SyncTestSupport.await("link copied", () -> ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        String link = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The link is also the assertion message, so a failure shows what was copied.
        assertTrue(link, link.startsWith("http"));
        // The share is expected to arrive as a chooser whose EXTRA_INTENT targets the registered
        // package and carries the same link as its text.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", target.getComponent().getPackageName());
        assertEquals(link, target.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Loads the full stored entity by id, so the partial updates below start from the stored
     * values.
     */
    private FormsEntity form(String title) {
        return (FormsEntity) FormsDao.getInstance().getById(idOf(title));
    }

    @Test
    public void formsNoLongerAvailableAreRemovedTogether() throws Exception {
        // Marked DISABLED in the database before the tab is shown, so that the list opens with the
        // warning bar visible.
        FormsEntity gone = form("Draft one");
        gone.setSubmitState(SubmitState.DISABLED);
        // Only submitState is named as the column to write.
        FormsDao.getInstance().updatePartial(gone, Arrays.asList("submitState"));
        // Both drafts are still listed; the disabled one stays until it is removed.
        showTab(R.id.tab_in_progress, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warning_view).getVisibility());

        // The removal asks first, and the positive button confirms it.
        activity.findViewById(R.id.remove_not_available_forms).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the disabled draft goes, and once it is gone the warning bar hides.
        awaitRows(1);
        row("Draft two");
        assertEquals(View.GONE, activity.findViewById(R.id.warning_view).getVisibility());
    }

    @Test
    public void failedSubmitShowsItsErrorAndRetries() throws Exception {
        FormsEntity failed = form("Sent one");
        // An upload error with an error code on the submitted form is expected to show an error
        // marker on its row.
        failed.setSyncState(BaseEntity.SyncState.UPSYNC_ERROR);
        failed.setErrorCode(130109);
        FormsDao.getInstance().updatePartial(failed, Arrays.asList("syncState", "errorCode"));
        showTab(R.id.tab_submitted, 1);

        // row returns the inner root, so the error marker is looked up from its parent, the whole
        // row.
        View error = ((View) row("Sent one").getParent()).findViewById(R.id.submit_upload_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The error dialog's positive button is expected to read as the retry action.
        assertEquals(activity.getString(R.string.retry_action), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for any state other than UPSYNC_ERROR, which the retry is expected to reach.
        SyncTestSupport.await("submitted again",
                () -> form("Sent one").getSyncState() != BaseEntity.SyncState.UPSYNC_ERROR);

        // the certificate error names the failure in its title and the error in its message
        ErrorDialogs.showError(activity, ErrorReason.WFErrorReasonServerCertificateError, null);
        AlertDialog certificate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_code_13050),
                ((TextView) certificate.findViewById(android.R.id.message)).getText().toString());
    }
}
