package com.bradarex.customworkflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.AbstractThreadedSyncAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarex.customworkflow.activity.AllInOneActivity;
import com.bradarex.customworkflow.activity.FormsPageActivity;
import com.bradarex.customworkflow.activity.ScreensTestData;
import com.bradarex.customworkflow.activity.SignatureFieldActivity;
import com.bradarex.customworkflow.activity.login.LoginActivity;
import com.bradarex.customworkflow.backend.SyncTestSupport;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.services.FormsSyncAdapterService;
import com.bradarex.customworkflow.testing.ShadowSyncRequestResolver;
import com.bradarex.customworkflow.view.DropDownFragment;
import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.workflows.R;

import io.swagger.client.model.Data;
import io.swagger.client.model.FileListData;
import io.swagger.client.model.Submission;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The whole app as a user goes through it, from the launcher: web sign-in, the synced templates,
 * a new form of the multi-page template filled in and submitted with a photo, the submitted tab,
 * and log out back to the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncRequestResolver.class)
public class WholeAppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private SyncTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = SyncTestSupport.start(tmp.newFolder());
        ScreensTestData.clear(); // the servers stay up; the app starts with no account
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
        ScreensTestData.clear();
    }

    @Test
    public void signInFillSubmitAndLogOut() throws Exception {

        // sign in: the launcher sends a user without account to the web sign-in page
        Robolectric.buildActivity(AllInOneActivity.class).setup();
        // With no account, the launcher starts the sign-in activity.
        Intent signIn = next(app);
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get().findViewById(R.id.webview);
        // The test issues the sign-in code itself; the page would receive it from the server.
        String code = LocalStore.issueCode(LocalStore.userIdByEmail("ann@acme.example"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                signIn.getStringExtra("finishUrl") + "?code=" + code + "&subdomain=acme");
        // After sign-in the app starts the tabs screen.
        Intent tabsIntent = next(app);

        // Android's sync framework runs the sync the sign-in requested through the app's adapter
        android.accounts.Account account = AccountController.toAndroidAccount(AccountController.getInstance().getCurrentAccount());
        // Robolectric records the sync that sign-in requested; its extras are replayed through the
        // real adapter.
        runRequestedSync(ShadowContentResolver.getStatus(account, "com.pelvaro.workflows.provider").syncExtras);

        // the templates tab lists the synced templates; tap the multi-page one
        AllInOneActivity tabs = Robolectric.buildActivity(AllInOneActivity.class, tabsIntent).setup().visible().get();
        final ListView list = tabs.findViewById(R.id.baseList);
        // Two synced templates are expected; the list fills in the background.
        await(() -> list.getAdapter().getCount() == 2);
        row(list, R.id.textFormName, "Site inspection").findViewById(R.id.go_to_template).performClick();
        final FormsPageActivity form = Robolectric.buildActivity(FormsPageActivity.class, next(app)).setup().visible().get();
        // The pager's pages exist only once the form fragment is attached.
        await(() -> form.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        ViewPager pager = form.findViewById(R.id.vpPager);

        // page 1: typed text and the date picker's date
        show(pager, 1);
        ((EditText) pager.findViewWithTag("i-site").findViewById(R.id.text_field_input)).setText("North yard");
        pager.findViewWithTag("i-date").findViewById(R.id.start_date_field_input).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so 11 is December.
        date.updateDate(2026, 11, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // page 2: a rating, a typed number, and a photo picked from the gallery
        show(pager, 2);
        pager.findViewWithTag("i-rating").findViewById(R.id.dropdown_text_view).performClick();
        // Lets the drop-down fragment be added before it is looked up.
        idle();
        ListView options = dropDown(form.getSupportFragmentManager()).getView().findViewById(R.id.dropDownContentView);
        options.getAdapter().getView(0, null, options).findViewById(R.id.dropdown_list_item).performClick(); // "Pass"
        ((EditText) pager.findViewWithTag("i-defects").findViewById(R.id.text_field_input)).setText("3");
        // Granted before the tap, so the field goes straight to the source sheet rather than
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pager.findViewWithTag("i-photos").findViewById(R.id.empty_parent_layout).performClick();
        pickSheetItem(form.getString(R.string.menu_from_photos));
        File photo = new File(tmp.getRoot(), "site.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the first started-for-result is the form itself (from the templates list); then the gallery
        Intent gallery = await(() -> {
            ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
            // The gallery intent is implicit and has no component; returning null keeps await
            // waiting.
            return started != null && started.intent.getComponent() == null ? started.intent : null;
        });
        // the gallery app (outside this app) returns the picked image
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // page 3: the signature drawn on the signature screen
        show(pager, 3);
        pager.findViewWithTag("i-sign").findViewById(R.id.caption).performClick();
        Intent signScreen = shadowOf(form).getNextStartedActivityForResult().intent;
        SignatureFieldActivity pad = Robolectric.buildActivity(SignatureFieldActivity.class, signScreen).setup().visible().get();
        View drawn = pad.findViewById(R.id.signature_pad);
        // A down-move-up stroke gives the pad content, so done returns a signature.
        drawn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawn.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        drawn.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        pad.findViewById(R.id.signature_done).performClick();
        // Android hands the signature screen's result back to the form
        shadowOf(form).receiveResult(signScreen, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        // the field loads the signature in the background behind a progress dialog
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        // submit, confirm, and allow the mobile network the test device is on
        form.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_submit));
        idle();
        // Confirms up to three dialogs in turn and stops as soon as the form finishes.
        for (int i = 0; i < 3 && !form.isFinishing(); i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertTrue(form.isFinishing());

        // the submission is on the server with the photo in the ShareFile store
        Submission sent = await(() -> {
            // The test creates exactly one form, so it is the first row.
            String serverId = ((FormsEntity) FormsDao.getInstance().getAll().get(0)).getServerId();
            Submission stored = serverId == null ? null : support.server.getSubmission(serverId);
            // Uploads run in the background; the wait lasts until the server holds the submission
            // as SUBMITTED.
            return stored != null && stored.getState() == Submission.StateEnum.SUBMITTED ? stored : null;
        });
        String photoId = null;
        for (Data value : sent.getValues()) {
            if (value instanceof FileListData && "i-photos".equals(((FileListData) value).getFieldId())) {
                // The first file of the photo field is the one picked from the gallery.
                photoId = ((FileListData) value).getValue().get(0).getId();
            }
        }
        assertTrue(LocalStore.open(photoId).read() >= 0);

        // the form is in the submitted tab
        idle();
        tabs.findViewById(R.id.tab_submitted).performClick();
        final ListView sentList = tabs.findViewById(R.id.baseList);
        await(() -> sentList.getAdapter().getCount() == 1);
        row(sentList, R.id.form_textFormName, "Site inspection");

        // log out in the settings returns to the sign-in (the screens started so far are set aside)
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }
        tabs.findViewById(R.id.tab_settings).performClick();
        idle();
        tabs.findViewById(R.id.action_log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next(app).getComponent().getClassName());
    }

    /** Runs a requested sync through the service's adapter, as the sync framework would, to its end. */
    private static void runRequestedSync(android.os.Bundle extras) throws Exception {
        Field adapterField = FormsSyncAdapterService.class.getDeclaredField("syncAdapter");
        adapterField.setAccessible(true);
        // The adapter is static and may belong to an earlier test's Application, so it is reset
        // before the service creates one.
        adapterField.set(null, null); // an adapter of this test's Application
        Robolectric.setupService(FormsSyncAdapterService.class);
        AbstractThreadedSyncAdapter adapter = (AbstractThreadedSyncAdapter) adapterField.get(null);
        // onPerformSync only starts syncTask; get() waits for it, and idle runs what it posted.
        adapter.onPerformSync(AccountController.toAndroidAccount(AccountController.getInstance().getCurrentAccount()),
                extras, "com.pelvaro.workflows.provider", null, new SyncResult());
        Field taskField = adapter.getClass().getDeclaredField("syncTask");
        taskField.setAccessible(true);
        ((PriorityTask) taskField.get(adapter)).get();
        idle();
    }

    private static void pickSheetItem(String title) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                // Every item with the title is clicked; with no match nothing happens.
                items.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** The open drop-down list; a field's page shows it in its own fragment manager. */
    private static DropDownFragment dropDown(FragmentManager manager) {
        // Searches child fragment managers depth first; null when no drop-down is open.
        for (Fragment fragment : manager.getFragments()) {
            DropDownFragment found = fragment instanceof DropDownFragment ? (DropDownFragment) fragment
                    : dropDown(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void show(ViewPager pager, int page) {
        pager.setCurrentItem(page);
        // Lets the pager create the page, so its fields can be found by tag.
        idle();
    }

    private static View row(ListView list, int titleId, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(titleId)).getText().toString())) {
                return row;
            }
        }
        // Failing here fails the test with the missing title.
        throw new AssertionError("no row " + title);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Application app) throws Exception {
        // Waits until some activity has been started.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    /** Waits for background work to give a value, running what it posts to the main thread. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Callable<T> value) throws Exception {
        final Object[] got = new Object[1];
        // Boolean callables wait for true and others for non-null; the last value is returned, so
        // await(() -> n == 2) gives TRUE.
        SyncTestSupport.await("the app", () -> !Boolean.FALSE.equals(got[0] = value.call()) && got[0] != null);
        return (T) got[0];
    }
}
