/*
 * Drives the main screen's list through its tabs after a local sync has filled the database,
 * checking search, favourites, new-form launches, an unsupported template and pull-to-refresh.
 * setUp clears the shared screen data, starts the sync support in a fresh folder, pulls workflows
 * and template entities, and only then builds and resumes the activity, so the list has rows to
 * load. tearDown stops the support and clears the shared data again, so no test sees another's
 * rows. The helpers work together: list finds the list view, awaitRows polls its adapter, layout
 * gives it a size, and row searches the child views that layout created.
 */
package com.bradarex.customworkflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.backend.SyncTestSupport;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.WorkflowEntity;
import com.bradarex.customworkflow.fragments.WorkflowListFragment;
import com.bradarex.customworkflow.testing.ShadowSyncRequestResolver;
import com.pelvaro.workflows.R;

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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tabs of the main screen over synced data: the template list with search and favourites, a
 * new form from a template, the favourites tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncRequestResolver.class)
public class TabsTest {

    /**
     * Each test gets its own empty folder for the sync support, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SyncTestSupport support;
    private AllInOneActivity activity;

    @Before
    public void setUp() throws Exception {
        ScreensTestData.clear();
        support = SyncTestSupport.start(tmp.newFolder());
        // Both syncs finish before the activity is built, so its first load of the list already
        // sees the two seed templates.
        SyncEngine.getInstance().pullOnlyWorkflows();
        SyncEngine.getInstance().syncTemplateEntities();
        activity = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
        ScreensTestData.clear();
    }

    private ListView list() {
        return activity.findViewById(R.id.baseList);
    }

    private void awaitRows(final int count) throws Exception {
        // The adapter count is polled rather than the child views, because children exist only
        // after layout; the count must equal the given value exactly.
        SyncTestSupport.await(count + " rows", () -> list().getAdapter().getCount() == count);
    }

    private View row(String title) {
        ListView list = list();
        // Only the child views that are attached are searched, so a title that is off-screen, or
        // looked up before layout() runs, fails the test with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.textFormName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void layout() {
        ListView list = list();
        // An EXACTLY measure of 480 by 800 followed by layout gives the list a size, so it creates
        // its child rows; without it getChildCount stays at zero and row() finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void templatesListSearchesAndOpensANewForm() throws Exception {
        awaitRows(2);
        ((EditText) activity.getSupportActionBar().getCustomView().findViewById(R.id.search_input)).setText("Site");
        awaitRows(1);
        layout();
        row("Site inspection").findViewById(R.id.go_to_template).performClick();

        // getNextStartedActivity returns the intent that the click started, or null if no activity
        // was started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FormsPageActivity.class.getName(), next.getComponent().getClassName());
        // The form mode travels as the enum's ordinal; the default of -1 makes a missing extra
        // fail the assertion.
        assertEquals(FormMode.NEW.ordinal(), next.getIntExtra("formMode", -1));
        long id = next.getLongExtra("formId", -1);
        assertEquals("Site inspection", ((WorkflowEntity) WorkflowsDao.getInstance().getById(id)).getTitle());
    }

    @Test
    public void favouritesTabFollowsTheFavouriteBoxes() throws Exception {
        awaitRows(2);
        layout();
        row("Field types").findViewById(R.id.favoriteCheckBox).performClick();
        // The row is looked up by title to get its id, because the later checks and the await read
        // the entity by id.
        final long id = WorkflowsDao.getInstance().query("title = ?", new String[]{"Field types"}, null).get(0).getId();
        assertTrue(((WorkflowEntity) WorkflowsDao.getInstance().getById(id)).getIsFavourite());
        // the favourite goes to the server in the background; the list reloads when it is sent
        SyncTestSupport.await("favourite sent",
                () -> WorkflowsDao.getInstance().getById(id).getSyncState() != BaseEntity.SyncState.UPSYNC_FAVORITE);
        shadowOf(Looper.getMainLooper()).idle();

        // Idling after the click runs the fragment transaction, so the favourites list is on
        // screen before its rows are awaited.
        activity.findViewById(R.id.tab_favorites).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the seed's "Site inspection" is a favourite already
        awaitRows(2);
        layout();
        row("Field types");
        // Unticking a favourite on the favourites tab removes that row, so the count drops from 2
        // to 1 and only "Field types" is left.
        row("Site inspection").findViewById(R.id.favoriteCheckBox).performClick();
        awaitRows(1);
        layout();
        row("Field types");
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(activity.getString(R.string.action_bar_title_favorite),
                ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString());
        assertTrue(shown.isResumed());
    }

    @Test
    public void templateWithUnsupportedFieldsIsNotOpened() throws Exception {
        // Only the syncState column is written, which marks the template as holding unsupported
        // fields without touching the rest of its row.
        BaseEntity template = TemplatesDao.getInstance().query("title = ?", new String[]{"Site inspection"}, null).get(0);
        template.setSyncState(BaseEntity.SyncState.UNSUPPORTED_FIELDS);
        TemplatesDao.getInstance().updatePartial(template, Arrays.asList("syncState"));
        awaitRows(2);
        layout();
        row("Site inspection").findViewById(R.id.go_to_template).performClick();

        // A null next intent shows the click started no activity; the dialog carries the error
        // message instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.unsupported_field_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void pullToRefreshRequestsAWorkflowSync() throws Exception {
        awaitRows(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The sync request is recorded per Android account and authority, so the app account is
        // converted before the shadow resolver is queried.
        final android.accounts.Account account = AccountController.toAndroidAccount(support.account);
        WorkflowListFragment list = (WorkflowListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        list.refresh();

        // The wait ends once the recorded sync for this account and authority carries the extra
        // syncType "onlyWorkflows"; a null status or null extras keep it polling.
        SyncTestSupport.await("sync requested", () -> {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.pelvaro.workflows.provider");
            return status != null && status.syncExtras != null
                    && "onlyWorkflows".equals(status.syncExtras.getString("syncType"));
        });
    }
}
