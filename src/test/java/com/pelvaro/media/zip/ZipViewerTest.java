package com.pelvaro.media.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.media.Media;
import com.pelvaro.media.html.HtmlFilePreview;
import com.pelvaro.media.server.ServerConfig;
import com.pelvaro.workflows.R;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The zip viewer opens a zip, browses its folders, extracts an entry and opens it; an encrypted
 * entry asks for its password and asks again after a wrong one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipViewerTest {

    private Application app;
    private File zip;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots of an authority for the process; each test has new dirs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Media.initialize(app, new ServerConfig.Provider() {
            @Override
            public byte[] getKey() {
                return "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getAuthority() {
                return "com.pelvaro.media.fileprovider";
            }
        });
        zip = new File(app.getCacheDir(), "sample.zip");
        zip.delete();
        ZipFile zipFile = new ZipFile(zip);
        addEntry(zipFile, "docs/readme.txt", "hello zip", null);
        addEntry(zipFile, "secret.txt", "top secret", "right");
    }

    private static void addEntry(ZipFile zipFile, String name, String text, String password) throws Exception {
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setFileNameInZip(name);
        parameters.setSourceExternalStream(true);
        if (password != null) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password);
        }
        zipFile.addStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), parameters);
    }

    private ZipViewer open() {
        Intent intent = new Intent(app, ZipViewer.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra(ZipViewer.FILE_PATH_EXTRA, zip.getPath());
        final ZipViewer viewer = Robolectric.buildActivity(ZipViewer.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = viewer.findViewById(R.id.explorer_list_view);
                return list != null && list.getAdapter() != null;
            }
        });
        return viewer;
    }

    private static void click(ZipViewer viewer, int position) {
        ListView list = viewer.findViewById(R.id.explorer_list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String name(ZipViewer viewer, int position) {
        ListView list = viewer.findViewById(R.id.explorer_list_view);
        return ((ZipEntryAdapter) list.getAdapter()).getEntryAt(position).getName();
    }

    private static int count(ZipViewer viewer) {
        ListView list = viewer.findViewById(R.id.explorer_list_view);
        return list.getAdapter().getCount();
    }

    private static Intent waitForStart(final ZipViewer viewer) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(viewer).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String extracted(Intent started) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), ZipViewer.ZIP_DIR);
        File file = new File(dir, started.getData().getLastPathSegment());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void browsesFoldersAndOpensAnExtractedEntry() throws Exception {
        ZipViewer viewer = open();
        assertEquals(2, count(viewer));
        assertEquals("docs", name(viewer, 0));
        assertEquals("secret.txt", name(viewer, 1));

        click(viewer, 0);
        assertEquals(1, count(viewer));
        assertEquals("readme.txt", name(viewer, 0));
        assertEquals("docs", ((TextView) viewer.findViewById(R.id.zip_title)).getText().toString());

        click(viewer, 0);
        Intent started = waitForStart(viewer);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.pelvaro.media.fileprovider", started.getData().getAuthority());
        assertEquals(HtmlFilePreview.class.getName(), started.getComponent().getClassName());
        assertEquals("hello zip", extracted(started));

        // Back goes up to the root first, and only then closes the viewer.
        viewer.onBackPressed();
        assertEquals(2, count(viewer));
        assertFalse(viewer.isFinishing());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void encryptedEntryAsksAgainAfterAWrongPassword() throws Exception {
        ZipViewer viewer = open();
        click(viewer, 1);
        View prompt = prompt(viewer);
        assertNotNull(prompt);

        enterPassword(viewer, prompt, "wrong");
        waitFor(promptShowsError(viewer));
        assertNull(shadowOf(viewer).getNextStartedActivity());

        enterPassword(viewer, prompt(viewer), "right");
        Intent started = waitForStart(viewer);
        assertEquals("top secret", extracted(started));
    }

    private static View prompt(ZipViewer viewer) {
        shadowOf(Looper.getMainLooper()).idle();
        PasswordDialog dialog = (PasswordDialog) viewer.getFragmentManager().findFragmentByTag("ZipDialog");
        return dialog != null ? dialog.getView() : null;
    }

    private static void enterPassword(ZipViewer viewer, View prompt, String password) {
        ((EditText) prompt.findViewById(R.id.file_password)).setText(password);
        prompt.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Callable<Boolean> promptShowsError(final ZipViewer viewer) {
        final String error = viewer.getString(R.string.wv_incorrectPassword);
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View prompt = prompt(viewer);
                return prompt != null && error.equals(
                        ((TextView) prompt.findViewById(R.id.enter_password_summary)).getText().toString());
            }
        };
    }
}
