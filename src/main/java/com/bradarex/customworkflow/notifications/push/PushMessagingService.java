/*
 * Receives Firebase data messages and turns into local notifications only those whose user and
 * account ids match the signed-in, unlocked account. A published-template message asks SyncEngine
 * for workflow details and shows a new-workflow notification. An approval-step message asks
 * SyncEngine for submission details and shows an approved or rejected notification.
 * showNotification takes title and text from resources, falling back to default text when no title
 * or time is available. It wraps a form intent in a one-shot broadcast PendingIntent aimed at
 * PushNotificationBroadcastReceiver, and the time value carried in that intent becomes the form id
 * the receiver opens.
 */
package com.bradarex.customworkflow.notifications.push;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.workflows.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.cwpn.model.ApprovalStepCompleted;
import com.bradarex.cwpn.model.CustomWorkflowNotification;
import com.bradarex.cwpn.model.TemplateWithFormPublished;

import java.util.Random;

public class PushMessagingService extends FirebaseMessagingService {
    private final static Logger LOG = Logger.forClass(PushMessagingService.class);

    /**
     * Built once per service instance from the application context.
     */
    private FormNotificationHelper notificationHelper;

    public PushMessagingService() {
        notificationHelper = new FormNotificationHelper(SecureForm.getAppContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages with no data payload are ignored.
        if (message.getData() != null &&
                message.getData().size() > 0) {
            // parseNotification may return a subtype or null. Null is rejected below, and only the
            // two subtypes handled further down produce a notification.
            CustomWorkflowNotification notification = PushRegistrationService.getInstance().parseNotification(message.getData());
            // Stays this default unless SyncEngine is consulted below.
            PushPayload payload = new PushPayload();
            Account currentAccount = AccountController.getInstance().getCurrentAccount();
            // Checked before any message content is used, so a signed-out or locked account never
            // gets a notification from this method.
            if (currentAccount == null || currentAccount.isAccountLocked()) {
                return;
            }
            String currentUserId = currentAccount.getSharefileUserId();
            String currentAccountId = currentAccount.getSharefileAccountId();

            // Each check returns silently. A message goes on only when it parsed and both the user
            // id and the account id are non-empty and equal to those in the message.
            if(notification == null)
                return;
            if(TextUtils.isEmpty(currentUserId))
                return;
            if(!currentUserId.equals(notification.getUserId()))
                return;
            if(TextUtils.isEmpty(currentAccountId))
                return;
            if(!currentAccountId.equals(notification.getAccountId()))
                return;

            // process notification
            if (notification instanceof TemplateWithFormPublished) {
                String templateId = ((TemplateWithFormPublished) notification).getTemplateId();
                // The form id is what gets passed to handleWorkflowPush as its second argument.
                String templateName = ((TemplateWithFormPublished) notification).getFormId();
                if (!TextUtils.isEmpty(templateId)) {
                    payload = SyncEngine.getInstance().handleWorkflowPush(templateId, templateName);
                }
                // A non-empty value is used as the workflow title. The payload must then be a
                // ScheduledPayload so its scheduled time can be read.
                if (payload != null && !TextUtils.isEmpty(payload.getValue())) {
                    long scheduledTime = ((ScheduledPayload) payload).getScheduledTime();
                    showNotification(payload.getValue(), scheduledTime, NotificationType.NEW_WORKFLOW);
                } else {
                    // The generic message is still shown when the title lookup fails, with -1 as
                    // the time.
                    showNotification(null, -1, NotificationType.NEW_WORKFLOW);
                    LOG.error("PushServer", "error fetching title for workflow " + ((TemplateWithFormPublished) notification).getTemplateId());
                }
            } else if (notification instanceof ApprovalStepCompleted) {
                String instanceId = ((ApprovalStepCompleted) notification).getInstanceId();
                String status = ((ApprovalStepCompleted) notification).getStatus();

                NotificationType notificationType = NotificationType.UNKNOWN;
                if (!TextUtils.isEmpty(status)) {
                    // The comparison is exact and case-sensitive. "Approved" maps to approved, and
                    // any other non-empty status, such as "approved" or "Rejected", maps to
                    // rejected. An empty status stays UNKNOWN, which has no case in
                    // showNotification, so nothing is shown.
                    if (status.equals("Approved")) {
                        notificationType = NotificationType.APPROVAL_APPROVED;
                    } else {
                        notificationType = NotificationType.APPROVAL_REJECTED;
                    }
                }
                // An empty instance id produces no notification at all, unlike the template
                // branch.
                if (!TextUtils.isEmpty(instanceId)) {
                    if (!TextUtils.isEmpty(instanceId)) {
                        payload = SyncEngine.getInstance().handleSubmissionPush(instanceId);
                    }
                    if (payload != null && !TextUtils.isEmpty(payload.getValue())) {
                        // The payload must be an ExpiringPayload here. Its expiry is the value
                        // that ends up as the form id.
                        long submittedTime = ((ExpiringPayload) payload).getExpiry();
                        showNotification(payload.getValue(), submittedTime, notificationType);
                    } else {
                        showNotification(null, -1, notificationType);
                        LOG.error("PushServer", "error fetching title for instance " + ((ApprovalStepCompleted) notification).getInstanceId());
                    }
                }
            }
        }

    }

    private void showNotification(String title, long expiryOrScheduledTime, NotificationType notificationType) {
        String notificationTitle;
        String messageText;
        // The same id identifies the notification and serves as the PendingIntent request code.
        int notificationId = randomNotificationId();
        switch (notificationType) {
            case NEW_WORKFLOW:
                notificationTitle = SecureForm.getAppContext().getString(R.string.default_workflow_title);
                // Custom text is used only when both a title and a real time are present. With
                // title "Q3 Review" and time -1, the default message is shown.
                if (!TextUtils.isEmpty(title) && expiryOrScheduledTime != -1) {
                    messageText = String.format(SecureForm.getAppContext().getString(R.string.custom_workflow_message), title);
                } else {
                    messageText = SecureForm.getAppContext().getString(R.string.default_workflow_message);
                }
                // New-workflow taps open the form in NEW mode. The approval cases below use
                // SUBMITTED.
                PendingIntent pendingIntentForNew = createPendingIntent(PushNotificationBroadcastReceiver.createFormIntent(FormMode.NEW, expiryOrScheduledTime), notificationId);
                notificationHelper.showNewFormNotification(notificationTitle, messageText, pendingIntentForNew, notificationId);
                break;
            case APPROVAL_APPROVED:
                notificationTitle = SecureForm.getAppContext().getString(R.string.default_approval_title);
                if (!TextUtils.isEmpty(title) && expiryOrScheduledTime != -1) {
                    messageText = String.format(SecureForm.getAppContext().getString(R.string.custom_approval_message), title);
                } else {
                    messageText = SecureForm.getAppContext().getString(R.string.default_approval_message);
                }
                PendingIntent pendingIntentForApproved = createPendingIntent(PushNotificationBroadcastReceiver.createFormIntent(FormMode.SUBMITTED, expiryOrScheduledTime), notificationId);
                notificationHelper.showApprovalNotification(notificationTitle, messageText, pendingIntentForApproved, notificationId);
                break;
            case APPROVAL_REJECTED:
                notificationTitle = SecureForm.getAppContext().getString(R.string.default_rejected_title);
                if (!TextUtils.isEmpty(title) && expiryOrScheduledTime != -1) {
                    messageText = String.format(SecureForm.getAppContext().getString(R.string.custom_rejected_message), title);
                } else {
                    messageText = SecureForm.getAppContext().getString(R.string.default_rejected_message);
                }
                PendingIntent pendingIntentForRejected = createPendingIntent(PushNotificationBroadcastReceiver.createFormIntent(FormMode.SUBMITTED, expiryOrScheduledTime), notificationId);
                notificationHelper.showRejectionNotification(notificationTitle, messageText, pendingIntentForRejected, notificationId);
                break;

        }

    }

    private int randomNotificationId() {
        Random rand = new Random();
        // nextInt(8999) yields 0 to 8998, so ids fall between 1000 and 9998. They are random, not
        // guaranteed unique.
        return 1000 + rand.nextInt(8999);
    }

    private PendingIntent createPendingIntent(Intent intent, int notificationId) {
        // The explicit component sends the broadcast to this receiver class, whatever the action.
        intent.setComponent(new ComponentName(this, PushNotificationBroadcastReceiver.class));
        int flag = PendingIntent.FLAG_ONE_SHOT;
        // Android compares request codes when matching PendingIntents, so using the notification
        // id keeps intents for different notifications apart. FLAG_ONE_SHOT lets each be sent only
        // once.
        return PendingIntent.getBroadcast(this, notificationId, intent, flag);
    }


}
