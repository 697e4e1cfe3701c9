/*
 * Robolectric tests drive the form screen end to end against a sync backend started in a fresh
 * temporary folder before each test and stopped after it. setUp pulls workflows and then template
 * entities, so the main screen's template list has data. Each test opens a form from a template
 * row, a stored draft or a share link, acts on the views, and checks the screen and the database.
 * Because saving, syncing and fragment setup run asynchronously, the tests wait with
 * SyncTestSupport.await and idle the main looper after each UI action, so that posted work has run
 * before any assertion.
 */
package com.bradarex.customworkflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.backend.SyncTestSupport;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormOrigin;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.fragments.FormPageFragment;
import com.bradarex.customworkflow.fragments.FormPagerFragment;
import com.bradarex.customworkflow.testing.ShadowSyncRequestResolver;
import com.bradarex.customworkflow.utils.FileUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A new form from a template: cover page and pages, the page list, the error bar stepping through
 * the errors, the draft saved on leaving, and the submit after its confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncRequestResolver.class)
public class FormFlowTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so no backend files
     * carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set in setUp and stopped in tearDown; the submit test also reads the server's submissions
     * through it.
     */
    private SyncTestSupport support;

    @Before
    public void setUp() throws Exception {
        // Cleared before and after each test, so no screen data is left over from an earlier test
        // whichever way it ended.
        ScreensTestData.clear();
        support = SyncTestSupport.start(tmp.newFolder());
        SyncEngine.getInstance().pullOnlyWorkflows();
        SyncEngine.getInstance().syncTemplateEntities();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
        ScreensTestData.clear();
    }

    /** Taps the template in the list of the main screen and opens the form screen it starts. */
    private FormsPageActivity openFromTemplates(String title) throws Exception {
        AllInOneActivity tabs = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        final ListView list = tabs.findViewById(R.id.baseList);
        // Exactly two rows are expected, one for each template these tests open: "Site inspection"
        // and "Field types".
        SyncTestSupport.await("templates", () -> list.getAdapter().getCount() == 2);
        // A ListView creates row views only during layout, so it is measured and laid out by hand
        // at 480 by 800; without this getChildCount is zero and no row could be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Every row whose name matches gets its button clicked; if none matches, no activity is
        // started and the intent read below is null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.textFormName)).getText().toString())) {
                row.findViewById(R.id.go_to_template).performClick();
            }
        }
        // Under Robolectric the click only records the start intent on the shadow application, so
        // the test builds the activity itself from that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final FormsPageActivity form = Robolectric.buildActivity(FormsPageActivity.class, intent).setup().visible().get();
        SyncTestSupport.await("form shown",
                () -> form.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        // Runs work still posted to the main thread after the fragment is attached, so its views
        // are filled before the caller looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    private static List<BaseEntity> drafts() {
        // Selects only in-progress forms, which are the drafts; the null third argument leaves
        // ordering to the DAO.
        return FormsDao.getInstance().query("formType = ?", new String[]{FormsEntity.FormType.IN_PROGRESS.getValueString()}, null);
    }

    /**
     * which is an AlertDialog button constant; the click goes to whichever dialog was shown last,
     * and the looper is idled so the click's effects land.
     */
    private static void clickDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void multiPageFormStepsThroughItsErrorsAndIsSavedOnLeaving() throws Exception {
        FormsPageActivity form = openFromTemplates("Site inspection");
        Fragment shown = form.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof FormPagerFragment);
        ViewPager pager = form.findViewById(R.id.vpPager);
        // Four pager items: the cover at index 0, then three form pages.
        assertEquals(4, pager.getAdapter().getCount());

        // page list: the cover, then the pages numbered from 1
        ListView pageList = form.findViewById(R.id.page_list);
        assertEquals(4, pageList.getAdapter().getCount());
        // List position 1 is the first page after the cover, so its label is numbered 1.
        TextView first = (TextView) pageList.getAdapter().getView(1, null, pageList);
        assertEquals("1. Site", first.getText().toString());
        // Position 2 in the page list maps straight to pager item 2.
        pageList.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        // submit with every required field empty: the error bar counts four and steps through them
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        shadowOf(Looper.getMainLooper()).idle();
        View errorBar = form.findViewById(R.id.multi_page_error_notification_view);
        assertEquals(View.VISIBLE, errorBar.getVisibility());
        assertEquals("4 errors", ((TextView) form.findViewById(R.id.error_bar_count)).getText().toString());
        // The four errors lie two on page 1 and one each on pages 2 and 3; each tap on next moves
        // the pager to the page of the next error, in that order.
        int[] expectedPages = {1, 1, 2, 3};
        for (int expected : expectedPages) {
            form.findViewById(R.id.error_bar_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected, pager.getCurrentItem());
        }
        // After the fourth error the next control is disabled, since no error follows.
        assertTrue(!form.findViewById(R.id.error_bar_next_button).isEnabled());

        // a changed draft is saved on leaving
        pageList.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The site field on page 1 carries the tag "i-site"; findEditText searches inside it for
        // the actual input.
        findEditText(pager.findViewWithTag("i-site")).setText("North yard");
        form.onBackPressed();
        assertTrue(form.isFinishing());
        // Takes the first in-progress form as the saved draft, since this test creates only the
        // one form.
        final FormsEntity draft = (FormsEntity) drafts().get(0);
        assertEquals("Site inspection", draft.getTitle());
        // The body file is written after the screen finishes, so the wait first checks that it
        // exists and then that it holds the typed text.
        SyncTestSupport.await("draft body saved", () -> FileUtils.readFileContent(draft.getFullPath()) != null
                && FileUtils.readFileContent(draft.getFullPath()).contains("North yard"));

        // the draft opens again with its value
        ActivityController<FormsPageActivity> reopenedScreen = Robolectric.buildActivity(FormsPageActivity.class,
                FormsPageActivity.createIntent(RuntimeEnvironment.getApplication(), FormMode.PROGRESS, draft.getId(), false, FormOrigin.APP))
                .setup().visible();
        final FormsPageActivity reopened = reopenedScreen.get();
        SyncTestSupport.await("draft shown",
                () -> reopened.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        ViewPager pages = reopened.findViewById(R.id.vpPager);
        // Moving to page 1 and idling makes the pager create that page's views before the field is
        // read.
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("North yard", findEditText(pages.findViewWithTag("i-site")).getText().toString());

        // once closed, the screen no longer listens for calls
        reopenedScreen.pause().stop().destroy();
        TelephonyManager phone = (TelephonyManager) reopened.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE on the shadow telephony manager means no phone state listener remains
        // registered.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void filledFormIsSubmittedAfterConfirmation() throws Exception {
        FormsPageActivity form = openFromTemplates("Field types");
        // This template has a single page, so a FormPageFragment is shown instead of the pager.
        assertTrue(form.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FormPageFragment);
        ViewGroup textField = form.findViewById(R.id.single_page_fields_view).findViewWithTag("f-text");
        EditText input = findEditText(textField);
        assertNotNull(input);
        input.setText("Ada Lovelace");

        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        shadowOf(Looper.getMainLooper()).idle();
        // confirm, then allow the mobile network the test device is on
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // A second confirmation comes only when the device is on a mobile network; if the first
        // one already closed the screen, it is skipped.
        if (!form.isFinishing()) {
            clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        }
        assertTrue(form.isFinishing());

        // The form counts as submitted only once it has a server id, the server holds a submission
        // under that id, and that submission's state is no longer DRAFT.
        SyncTestSupport.await("form submitted", () -> {
            List<BaseEntity> forms = FormsDao.getInstance().query(null, null, null);
            return !forms.isEmpty() && ((FormsEntity) forms.get(0)).getServerId() != null
                    && support.server.getSubmission(((FormsEntity) forms.get(0)).getServerId()) != null
                    && support.server.getSubmission(((FormsEntity) forms.get(0)).getServerId()).getState()
                    != io.swagger.client.model.Submission.StateEnum.DRAFT;
        });
    }

    /**
     * Searches depth first and returns the first EditText found, or null when there is none; a
     * null view also yields null, since instanceof is false for null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sharedWorkflowLinkOpensANewFormOfItsTemplate() throws Exception {
        // Sent by action and package: the manifest's filter picks the receiver.
        Intent link = new Intent("com.bradarex.customworkflow.SHARE_LINK")
                .setData(Uri.parse("https://acme.sharefile.example/workflows/share-inspection"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first matching receiver is used; it is created by reflection and onReceive is
        // called directly, so no broadcast is actually delivered.
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(link, 0);
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
                .onReceive(RuntimeEnvironment.getApplication(), link);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final FormsPageActivity form = Robolectric.buildActivity(FormsPageActivity.class, intent).setup().visible().get();
        SyncTestSupport.await("form shown",
                () -> form.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(form.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FormPagerFragment);
        // The link resolves to the multi-page template, whose title appears on the cover.
        assertEquals("Site inspection", ((TextView) form.findViewById(R.id.multi_page_template_title)).getText().toString());

        // a push for another form while this one is on top opens that form in its place
        long other = WorkflowsDao.getInstance().query("title = ?", new String[]{"Field types"}, null).get(0).getId();
        // The notification intent is for a new form of the other template, while the current
        // screen stays on top.
        Intent push = FormsPageActivity.createNotificationIntent(RuntimeEnvironment.getApplication(), FormMode.NEW, other, true);
        form.onNewIntent(push);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The -1 default makes the check fail if the started intent has no formId extra.
        assertEquals(other, next.getLongExtra("formId", -1));
        // The screen hands the form over to a new activity and finishes itself, rather than
        // reloading in place.
        assertTrue(form.isFinishing());
    }
}
