package com.pelvaro.common.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvaro.workflows.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The grace-period screen shows the time left, lets the user close it while time is left, and
 * sends them to the store; once the time is over it can't be left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GracePeriodMigrationActivityTest {

    private static final long MINUTE = 60 * 1000L;

    private static MigrationBaseActivityTestImpl start(int gracePeriodMinutes, long startedMinutesAgo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MigrationBaseActivityTestImpl.class)
                .putExtra("gracePeriod", gracePeriodMinutes)
                .putExtra("migrationTime", System.currentTimeMillis() - startedMinutesAgo * MINUTE);
        MigrationBaseActivityTestImpl activity =
                Robolectric.buildActivity(MigrationBaseActivityTestImpl.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MigrationBaseActivityTestImpl activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTimeLeftAndItsActions() {
        MigrationBaseActivityTestImpl activity = start(180, 30);
        assertEquals("2 hours left", text(activity, R.id.migration_activity_grace_period_text));
        assertEquals("Download the new Test Package 123 app to keep working.",
                text(activity, R.id.migration_activity_subtitle));

        activity.findViewById(R.id.migration_activity_download_button).performClick();
        // The store page and the uninstall of this app start together (most recent first).
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + activity.getPackageName(), uninstall.getDataString());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=null", store.getDataString());

        View close = activity.findViewById(R.id.migration_activity_close_button);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onceTheTimeIsOverTheScreenCantBeLeft() {
        MigrationBaseActivityTestImpl activity = start(60, 90);
        assertEquals(activity.getString(R.string.migration_activity_grace_period_end_text),
                text(activity, R.id.migration_activity_grace_period_text));
        assertEquals(View.GONE, activity.findViewById(R.id.migration_activity_close_button).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineDownloadSaysThereIsNoConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MigrationBaseActivityTestImpl activity = start(180, 30);
        activity.findViewById(R.id.migration_activity_download_button).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.migration_connection_error_message),
                shadowOf(dialog).getMessage().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
