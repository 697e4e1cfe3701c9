/*
 * Handles two broadcasts: taps on form push notifications and shared links. Both ask
 * ActivityNameResolver for the current activity name. If there is one, an intent for that
 * activity, or for FormsPageActivity when the name is any other, is started; if there is none,
 * FormsPageActivity is launched fresh. createFormIntent is the counterpart used by
 * PushMessagingService: it packs the form mode as its enum ordinal and the id as a long, and
 * handleFormPush reads both back.
 */
package com.bradarex.customworkflow.notifications.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.activity.AllInOneActivity;
import com.bradarex.customworkflow.activity.DeviceLockedActivity;
import com.bradarex.customworkflow.activity.DrawingActivity;
import com.bradarex.customworkflow.activity.DrawingImagePreviewActivity;
import com.bradarex.customworkflow.activity.FormsPageActivity;
import com.bradarex.customworkflow.activity.ImageSlideShowActivity;
import com.bradarex.customworkflow.activity.ListContactActivity;
import com.bradarex.customworkflow.activity.SignatureFieldActivity;
import com.bradarex.customworkflow.activity.VideoPlayerActivity;
import com.bradarex.customworkflow.database.FormTab;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormOrigin;
import com.bradarex.customworkflow.utils.ActivityNameResolver;

public class PushNotificationBroadcastReceiver extends BroadcastReceiver {
    private final static Logger LOG = Logger.forClass(PushNotificationBroadcastReceiver.class);

    public static Intent createFormIntent(FormMode formMode, long id) {
        // The action must match the one checked in onReceive. The extras are read back as
        // "formMode" and "formId".
        Intent intent = new Intent("com.bradarex.customworkflow.notifications.push.FORM_PUSH_NOTIFICATION");
        // Stored as an ordinal, so reordering the FormMode constants changes what pending intents
        // decode to.
        intent.putExtra("formMode", formMode.ordinal());
        intent.putExtra("formId", id);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are compared ignoring case, and any other action is ignored.
        if ("com.bradarex.customworkflow.notifications.push.FORM_PUSH_NOTIFICATION".equalsIgnoreCase(intent.getAction())) {
            handleFormPush(context, intent);
        } else if ("com.bradarex.customworkflow.SHARE_LINK".equalsIgnoreCase(intent.getAction())) {
            handleShareLink(context, intent);
        }
    }

    private void handleShareLink(Context context, Intent intent) {

        Uri uri = intent.getData();
        String activityName = ActivityNameResolver.getInstance(context).getCurrentActivityName();
        if (!TextUtils.isEmpty(activityName)) {
            // Link intents always open in NEW mode with id 0 and LINK origin. When the current
            // activity is DeviceLockedActivity, the intent is null and nothing starts.
            Intent activityIntent = createLinkIntent(context, activityName, FormOrigin.LINK);
            if (activityIntent != null) {
                // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP
                // with SINGLE_TOP reuses an existing instance of the target and clears the
                // activities above it.
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The shared uri is attached as the intent data for the target activity to read.
                activityIntent.setData(uri);
                context.startActivity(activityIntent);
            }
        } else {
            Intent formActivity = FormsPageActivity.createIntent(context, FormMode.NEW, 0, true, FormOrigin.LINK);
            formActivity.setData(uri);
            formActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(formActivity);
        }
    }

    private void handleFormPush(Context context, Intent intent) {
        LOG.detail("PushServer", " Notification received on Broadcast Receiver");
        if (null != intent) {
            // Missing extras fall back to -1, and an absent mode becomes NEW.
            long id = intent.getLongExtra("formId", -1);
            int formModeInt = intent.getIntExtra("formMode", -1);
            FormMode formMode = FormMode.NEW;
            if (formModeInt != -1) {
                // Indexing values() throws for an ordinal outside the enum's range.
                formMode = FormMode.values()[formModeInt];
            }

            String activityName = ActivityNameResolver.getInstance(context).getCurrentActivityName();
            if (!TextUtils.isEmpty(activityName)) {
                Intent activityIntent = createIntent(context, activityName, FormOrigin.APP, formMode, id);
                if (activityIntent != null) {
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(activityIntent);
                }
            } else {
                Intent targetIntent = FormsPageActivity.createNotificationIntent(context, formMode, id, true);
                // setup the root activity so that we can return
                FormTab tab = (formMode == FormMode.SUBMITTED) ? FormTab.SUBMITTED : FormTab.TEMPLATES;
                Intent rootActivity = AllInOneActivity.createIntent(context, tab.toString());
                rootActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // start the root activity in a new task with the target on top of it.
                context.startActivities(new Intent[]{rootActivity, targetIntent});
            }
        }
    }

    private Intent createLinkIntent(Context context, String activityName, FormOrigin formOrigin) {
        return createIntent(context, activityName, formOrigin, FormMode.NEW, 0);
    }

    private Intent createIntent(Context context, String activityName, FormOrigin formOrigin, FormMode formMode, long id) {

        // Matching uses simple class names, so the resolver must report names in that form.
        // DeviceLockedActivity yields null, so no activity is started while it is current.
        if (activityName.equals(DeviceLockedActivity.class.getSimpleName())) {
            return null;

        } else if (activityName.equals(DrawingActivity.class.getSimpleName())) {
            // The drawing, preview, slideshow, signature, video and contact screens are reopened
            // with createIntent(context, true) alone. Form mode, id and origin are not passed to
            // them.
            return DrawingActivity.createIntent(context, true);

        } else if (activityName.equals(DrawingImagePreviewActivity.class.getSimpleName())) {
            return DrawingImagePreviewActivity.createIntent(context, true);

        } else if (activityName.equals(ImageSlideShowActivity.class.getSimpleName())) {
            return ImageSlideShowActivity.createIntent(context, true);

        } else if (activityName.equals(SignatureFieldActivity.class.getSimpleName())) {
            return SignatureFieldActivity.createIntent(context, true);

        } else if (activityName.equals(VideoPlayerActivity.class.getSimpleName())) {
            return VideoPlayerActivity.createIntent(context, true);
        } else if (activityName.equals(ListContactActivity.class.getSimpleName())) {
            return ListContactActivity.createIntent(context, true);
        } else {
            // Any other name, including an unrecognized one, routes to FormsPageActivity with the
            // given mode, id and origin.
            return FormsPageActivity.createIntent(context, formMode, id, true, formOrigin);
        }
    }

}
