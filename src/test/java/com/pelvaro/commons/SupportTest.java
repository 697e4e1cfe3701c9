package com.pelvaro.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pelvaro.common.ProgressDialogs;
import com.pelvaro.commons.app.ProgressDialogFragment;
import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.support.asynctasks.LogCollectionResult;
import com.pelvaro.commons.support.asynctasks.LogCollectionTask;
import com.pelvaro.mdx.sdk.MDXPolicy;
import com.pelvaro.mdx.sdk.MDXProvider;
import com.pelvaro.workflows.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The support pieces: progress dialogs show and go away, log collection gathers the app's log
 * with the device report, and policy reads give an unwrapped app's defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressDialogsShowTheirTitleAndDismiss() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final boolean[] cancelled = new boolean[1];
        ProgressDialogs.showProgress(host, "Working").setCancelListener(new ProgressDialogs.OnCancelListener() {
            @Override
            public void onCancelled() {
                cancelled[0] = true;
            }
        });
        idle();
        ProgressDialogs shown = (ProgressDialogs) host.getSupportFragmentManager().findFragmentByTag("ProgressFragment");
        assertEquals("Working", ((TextView) shown.getView().findViewById(R.id.title)).getText().toString());
        shown.getDialog().cancel();
        idle();
        assertTrue(cancelled[0]);

        ProgressDialogs.showProgress(host, "Again");
        idle();
        ProgressDialogs.dismissProgress(host);
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("ProgressFragment"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialogFragment dialog = ProgressDialogFragment.show(activity, "Loading");
        idle();
        assertEquals("Loading", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
        ProgressDialogFragment.dismissIfShowing(activity);
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void logCollectionGathersTheAppLogAndTheDeviceReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInfo.getInstance().setVersionProvider(new AppInfo.VersionProvider() {
            @Override
            public String getVersion() {
                return "9.8.7";
            }
        });
        // The device's log buffer, which logcat dumps.
        PrintStream buffer = new PrintStream(new FileOutputStream(System.getenv("LOGCAT_BUFFER")), true);
        ShadowLog.stream = buffer;
        Logger.forClass(SupportTest.class).info("collect", "a line to collect");

        final LogCollectionResult[] result = new LogCollectionResult[1];
        new LogCollectionTask(app, new LogCollectionTask.ResultListener() {
            @Override
            public void onResult(LogCollectionResult collected) {
                result[0] = collected;
            }
        }).execute();
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        ShadowLog.stream = null;
        buffer.close();

        assertNotNull(result[0]);
        assertTrue(result[0].isSuccess());
        String log = new String(Files.readAllBytes(new File(result[0].getLogFile().getPath()).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log, log.contains("a line to collect"));
        String message = result[0].getLogContent();
        assertTrue(message.startsWith(app.getString(R.string.messageContentPrefixForApplicationLogs)));
        assertTrue(message, message.contains(Build.MODEL));
        assertTrue(message, message.contains("9.8.7"));
    }

    @Test
    public void policyReadsGiveTheUnwrappedDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(MDXProvider.isThisAppWrapped(app));
        MDXPolicy policy = new MDXPolicy(app);
        assertNull(policy.getString("DisableCamera"));
        assertFalse(policy.getBoolean("DisableCamera", false));
        assertEquals(0, policy.getInt("ConnectionSecurityLevel"));
        assertNull(MDXPolicy.getPolicyValue(app, "AcceptAllSSLCerts"));

        MDXPolicy given = new MDXPolicy("<Policies><DisableCamera>false</DisableCamera>"
                + "<AnalyticsDetail>7</AnalyticsDetail></Policies>");
        assertFalse(given.getBoolean("DisableCamera"));
        assertEquals(7, given.getInt("AnalyticsDetail"));
    }
}
