package com.pelvaro.commons;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.support.asynctasks.LogCollectionResult;
import com.pelvaro.commons.support.asynctasks.LogCollectionTask;
import com.pelvaro.workflows.R;

import org.junit.Test;
import org.junit.runner.RunWith;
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
 * Log collection gathers the app's log with the device report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
}
