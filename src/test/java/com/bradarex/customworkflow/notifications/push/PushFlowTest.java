/*
 * Runs the push path end to end against the servers held by SyncTestSupport: support.push keeps
 * device registrations keyed by the FirebaseInstanceId token, and support.server keeps workflows
 * and submissions. setUp starts a fresh support for each test and sets the preferences so the
 * device counts as registered while push does not. The registration test drives AppUtils,
 * PushRegistrationService, PushIDListenerService and AccountController in turn and checks the push
 * server after each step. The message tests build a payload, hand it to PushMessagingService
 * through receive, check what was stored and the single notification shown, then tap it to get the
 * FormsPageActivity intent and check its extras.
 */
package com.bradarex.customworkflow.notifications.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.activity.FormsPageActivity;
import com.bradarex.customworkflow.backend.SyncTestSupport;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.utils.AppUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import io.swagger.client.Configuration;
import io.swagger.client.api.SubmissionsApi;
import io.swagger.client.model.ApprovalContext;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.bradarex.customworkflow.backend.SyncTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications: the device registers with the push server after sign-in and again when its
 * token is refreshed, and unregisters on log out; a push for a new workflow or an approval step
 * stores what it names, shows a notification, and a tap on it opens the form.
 */
@RunWith(RobolectricTestRunner.class)
public class PushFlowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SyncTestSupport support;
    private Context context;

    @Before
    public void setUp() throws Exception {
        support = SyncTestSupport.start(tmp.newFolder());
        context = SecureForm.getAppContext();
        // Starting with push unregistered makes the awaits below wait for a registration that the
        // test itself triggers.
        WorkflowPreferences.setPushServiceRegistered(context, false);
        WorkflowPreferences.setDeviceRegistered(context, true);
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    private String token() {
        // Read fresh on each call; the same token is the key on the push server and the value
        // saved on the account.
        return FirebaseInstanceId.getInstance().getToken();
    }

    @Test
    public void registersAfterSignInAgainOnTokenRefreshAndUnregistersOnLogOut() throws Exception {
        AppUtils.registerDeviceForPush(context, support.account);
        // Registration completes after registerDeviceForPush returns, so the test polls the
        // preference until it turns true instead of asserting at once.
        await("the registration", () -> WorkflowPreferences.isPushServiceRegistered(context));
        assertNotNull(support.push.getRegistration(token()));
        assertEquals(token(), support.account.getDeviceToken());

        // Removes the registration first, so the refresh below has to register from nothing.
        assertTrue(PushRegistrationService.getInstance().unregister(support.account));
        assertNull(support.push.getRegistration(token()));
        // A token refresh clears the push flag at once, as the next line checks, and registering
        // again completes later, hence the second await.
        Robolectric.setupService(PushIDListenerService.class).onTokenRefresh();
        assertFalse(WorkflowPreferences.isPushServiceRegistered(context));
        await("the registration again", () -> WorkflowPreferences.isPushServiceRegistered(context));
        assertNotNull(support.push.getRegistration(token()));

        // Logging out with false must remove the registration by the time it returns, since no
        // wait follows.
        AccountController.getInstance().logoutAccount(support.account, false);
        assertNull(support.push.getRegistration(token()));
    }

    /**
     * Adds the signed-in account's user and account ids to the caller's map before delivery, then
     * expects exactly one notification; each message test calls it once.
     */
    private Notification receive(Map<String, String> data) {
        data.put("UserId", support.account.getSharefileUserId());
        data.put("AccountId", support.account.getSharefileAccountId());
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** Taps the notification and returns the form screen it opens. */
    private Intent tap(Notification notification) throws Exception {
        // Fires the notification's PendingIntent and runs what it posts on the main looper, then
        // drains recorded activities, skipping any others, until it finds the form screen; it
        // fails if none was started.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (FormsPageActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("No form screen started");
    }

    @Test
    public void aNewWorkflowPushStoresTheWorkflowAndItsTapOpensANewForm() throws Exception {
        Map<String, String> data = new HashMap<>();
        // A TemplateWithFormPublished push names the workflow by TemplateId and its form template
        // by FormId, both server ids.
        data.put("NotificationType", "TemplateWithFormPublished");
        data.put("TemplateId", "wt-field-types");
        data.put("FormId", "form-field-types");

        Notification notification = receive(data);

        BaseEntity workflow = WorkflowsDao.getInstance().findByServerId("wt-field-types");
        // The template has to be fully downloaded by the time receive returns, and the
        // notification text uses the workflow title held by the server.
        assertEquals(BaseEntity.SyncState.DONE, TemplatesDao.getInstance().findByServerId("form-field-types").getSyncState());
        assertEquals("The workflow Field types is available.", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent form = tap(notification);
        // The intent carries the form mode as an ordinal and the local database id of the
        // workflow, not its server id; the -1 defaults make a missing extra fail.
        assertEquals(FormMode.NEW.ordinal(), form.getIntExtra("formMode", -1));
        assertEquals(workflow.getId(), form.getLongExtra("formId", -1));
    }

    @Test
    public void anApprovalPushStoresTheSubmissionAndItsTapOpensTheSubmittedForm() throws Exception {
        // Creates and submits a submission through the API, then sets an approved step directly on
        // the server's copy; the push below has to bring that state to the device.
        SubmissionsApi api = new SubmissionsApi(Configuration.getDefaultApiClient());
        Submission submission = api.initiateSubmission("wt-inspection", "Roof check");
        api.updateSubmissionById(submission.getId(), new Submission().state(Submission.StateEnum.SUBMITTED)
                .version(submission.getVersion()));
        Submission onServer = support.server.getSubmission(submission.getId());
        onServer.setApprovalContext(new ApprovalContext().approvalId("ap-1")
                .approvalStepStatus(ApprovalContext.ApprovalStepStatusEnum.APPROVED));
        Map<String, String> data = new HashMap<>();
        data.put("NotificationType", "ApprovalStepCompleted");
        // The push names the workflow instance, not the submission; the test later looks the form
        // up by the submission id.
        data.put("InstanceId", onServer.getWorkflowInstance().getId());
        data.put("Status", "Approved");

        Notification notification = receive(data);

        FormsEntity form = (FormsEntity) FormsDao.getInstance().findByServerId(submission.getId());
        assertEquals(BaseEntity.SyncState.DONE, form.getSyncState());
        // The stored form must be complete and carry the server's approval status, and the
        // notification names it by its title.
        assertEquals(ApprovalContext.ApprovalStepStatusEnum.APPROVED, form.getApprovalStatus());
        assertEquals("Roof check was approved.", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = tap(notification);
        // Submitted mode and the local id of the form looked up above by submission id.
        assertEquals(FormMode.SUBMITTED.ordinal(), opened.getIntExtra("formMode", -1));
        assertEquals(form.getId(), opened.getLongExtra("formId", -1));
    }
}
