package com.pelvaro.media.html;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelvaro.media.imageviewer.ImagePreview;
import com.pelvaro.workflows.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTML preview shows a file with scripts off and links blocked; the image preview shows an
 * image fetched from the local media server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreviewTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Android's BouncyCastle reads the media server's version 1 BKS key store; the JVM's needs leave.
        System.setProperty("org.bouncycastle.bks.enable_v1", "true");
    }

    /**
     * Writes content to the app's files directory and returns that file.
     */
    private File write(String name, byte[] content) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    @Test
    public void htmlPreviewShowsTheFileWithLinksBlocked() throws Exception {
        Uri uri = Uri.fromFile(write("page.html", "<html><a href='https://example.org'>x</a></html>"
                .getBytes(StandardCharsets.UTF_8)));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/html");
        HtmlFilePreview preview = Robolectric.buildActivity(HtmlFilePreview.class, intent).setup().get();

        WebView webView = preview.findViewById(R.id.htmlViewer);
        assertEquals(uri.toString(), shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        // true means the WebView does not follow the link, so it stays blocked.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org"));

        // The second preview has no MIME type and runs under a French default locale. It must
        // still load the same file. The finally block restores the locale for other tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            HtmlFilePreview untyped = Robolectric.buildActivity(HtmlFilePreview.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
            assertEquals(uri.toString(), shadowOf((WebView) untyped.findViewById(R.id.htmlViewer)).getLastLoadedUrl());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void htmlPreviewWithoutAFileSaysSoAndCloses() {
        HtmlFilePreview preview = Robolectric.buildActivity(HtmlFilePreview.class,
                new Intent(Intent.ACTION_VIEW)).setup().get();
        // An intent with no data shows the error toast and finishes the screen.
        assertEquals(app.getString(R.string.wv_page_error), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void imagePreviewShowsTheImageFromTheMediaServer() throws Exception {
        // Only the bytes are compared, so the content need not be a full image.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Uri uri = Uri.fromFile(write("photo.png", image));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png");
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, intent).setup().get();

        WebView webView = preview.findViewById(R.id.picture);
        // The preview loads a generated page. The image URL is read from its img tag.
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        Matcher src = Pattern.compile("<img src='([^']+)'").matcher(page);
        assertTrue(page, src.find());
        // The URL is HTML-escaped in the page, so &amp; is turned back into & before opening it.
        String url = src.group(1).replace("&amp;", "&");
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        // This image is shown with no rotation.
        assertTrue(page.contains("rotate(0deg)"));

        ByteArrayOutputStream fetched = new ByteArrayOutputStream();
        // A real HTTP fetch from the local server, which must return the file's exact bytes.
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                fetched.write(buffer, 0, read);
            }
        }
        assertArrayEquals(image, fetched.toByteArray());
    }
}
