/*
 * Builds and posts Android notifications for form events (new forms, approvals and rejections),
 * plus one ongoing notification that stays until cancelled in code. On Android O and later the
 * constructor registers the notification channels whose IDs the show methods pass to their
 * builders, so the channel strings in both places must match. Each show method fills a
 * NotificationCompat builder with the title, body, tap intent, default notification sound and both
 * icons, then hands it to postNotification, which posts it through a lazily fetched
 * NotificationManager under the caller's ID. The ongoing notification is tracked by a per-instance
 * flag, so show and cancel must be called on the same helper instance.
 */
package com.bradarex.customworkflow.notifications.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.workflows.R;

public class FormNotificationHelper extends ContextWrapper {

    private final static Logger logger = Logger.forClass(FormNotificationHelper.class);

    /**
     * Filled and cached by getNotificationManager; stays null until its first call.
     */
    private NotificationManager notificationManager;

    /**
     * Used by the ongoing-notification methods to build the intent, resolve strings and get the
     * manager; checked for null there.
     */
    private Context context;

    /**
     * True between a successful showOngoingNotification and the next cancelOngoingNotification; it
     * blocks a second ongoing notification and makes cancel do nothing when none was shown.
     */
    private boolean notificationShown;

    /**
     * Default notification ringtone, looked up once in the constructor and set as the sound of
     * each form notification.
     */
    private Uri soundUri;

    public FormNotificationHelper(Context context) {
        super(context);
        this.context = context;
        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel IDs and uses the settings on each notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel("newFormNotification",
                    getString(R.string.new_form_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            androidChannel.setLightColor(Color.BLUE);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getNotificationManager().createNotificationChannel(androidChannel);

            // Approval and rejection channels use high importance and public lock-screen
            // visibility, so their content can show on the lock screen, while the new-form channel
            // is private.
            androidChannel = new NotificationChannel("formApprovalNotification",
                    getString(R.string.form_approval_notification_channel), NotificationManager.IMPORTANCE_HIGH);
            androidChannel.setLightColor(Color.GREEN);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(androidChannel);

            androidChannel = new NotificationChannel("formRejectionNotification",
                    getString(R.string.form_rejection_notification_channel), NotificationManager.IMPORTANCE_HIGH);
            androidChannel.setLightColor(Color.RED);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(androidChannel);

            // Low-importance channel; its ID can be passed as channelId to
            // showOngoingNotification.
            androidChannel = new NotificationChannel("uncategorizedNotification",
                    getString(R.string.uncategorized_channel), NotificationManager.IMPORTANCE_LOW);
            androidChannel.setLightColor(Color.BLUE);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getNotificationManager().createNotificationChannel(androidChannel);
        }
    }

    /**
     * Auto-cancel removes the notification once the user taps it and the PendingIntent fires.
     * Reusing a pushId replaces the notification already shown with that ID.
     */
    public void showNewFormNotification(String title, String body, PendingIntent intent, int pushId) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), "newFormNotification")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getSmallIcon())
                .setContentIntent(intent)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), getLargeIcon()));
        postNotification(pushId, notification);
    }

    /**
     * Same build as showNewFormNotification, but on the high-importance approval channel.
     */
    public void showApprovalNotification(String title, String body, PendingIntent intent, int pushId) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), "formApprovalNotification")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getSmallIcon())
                .setContentIntent(intent)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), getLargeIcon()));
        postNotification(pushId, notification);
    }

    /**
     * Same build as showNewFormNotification, but on the high-importance rejection channel.
     */
    public void showRejectionNotification(String title, String body, PendingIntent intent, int pushId) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), "formRejectionNotification")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getSmallIcon())
                .setContentIntent(intent)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), getLargeIcon()));
        postNotification(pushId, notification);
    }

    /**
     * Android keys posted notifications by ID, so posting with an ID that is already on screen
     * updates that notification instead of adding a second one.
     */
    public void postNotification(int id, NotificationCompat.Builder notification) {
        getNotificationManager().notify(id, notification.build());
    }


    // The small icon is used in the notification bar and the expanded notification
    // The large icon is in the expanded notification bar ONLY

    private int getSmallIcon() {
        return R.drawable.ic_push_notification;
    }

    private int getLargeIcon() {
        return R.mipmap.ic_launcher;
    }

    /**
     * Fetches the system service on first use and keeps it; the constructor already calls this
     * when it creates channels.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Returns false and logs an error when context is null or this instance already shows an
     * ongoing notification. The icon is used as given, and the three string resource IDs are
     * resolved through context.
     */
    public boolean showOngoingNotification(int notificationId, int smallIcon, int tickerText, int titleRes, int contentRes, String channelId) {
        if(context != null && !notificationShown) {
            // Tapping brings back an activity of the same class as context; CLEAR_TOP and
            // SINGLE_TOP reuse an existing instance instead of stacking a new one, and NEW_TASK
            // allows the start from outside an activity task.
            Intent notificationIntent = new Intent(context, context.getClass());
            //noinspection WrongConstant
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Request code 0 with FLAG_UPDATE_CURRENT makes a later call update the existing
            // PendingIntent's extras rather than create a separate one.
            PendingIntent intent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, channelId);
            mBuilder.setContentTitle(context.getString(titleRes));
            mBuilder.setContentText(context.getString(contentRes));
            mBuilder.setSmallIcon(smallIcon);
            mBuilder.setContentIntent(intent);
            // Not auto-cancelled and marked ongoing, so the user cannot swipe it away; it stays
            // until it is cancelled in code.
            mBuilder.setAutoCancel(false);
            mBuilder.setOngoing(true);
            mBuilder.setTicker(context.getString(tickerText));
            mNotificationManager.notify(notificationId, mBuilder.build());
            notificationShown = true;
            return true;
        }
        logger.error("Forms", "Setting notification failed.");
        return false;
    }

    /**
     * notificationId must be the one given to showOngoingNotification; with another ID, that other
     * notification is cancelled and the flag is still reset.
     */
    public void cancelOngoingNotification(int notificationId){
        if(notificationShown) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationId);
            notificationShown = false;
        }
    }
}
