/*
 * Activity that shows the content Uri from its launching Intent in a WebView with zoom, a wide
 * viewport, JavaScript off and in-page navigation blocked. For text/plain content under a
 * non-English default locale, it first reads the stream through a strict UTF-8 decoder. If that
 * decoding fails, it picks a legacy encoding from the locale and makes it the WebView's default
 * text encoding. The chosen encoding, "UTF-8" otherwise, goes to the static EncodingListener
 * before loading. A missing Intent or data closes the activity.
 */
package com.pelvaro.media.html;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelvaro.common.activitylauncher.ActivityLauncherBase;
import com.pelvaro.media.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Locale;

/**
 * This activity shows UI to preview HTML content.
 */
public class HtmlFilePreview extends ActivityLauncherBase {

    private WebView webView;
    private String encoding = "UTF-8";
    /**
     * Static, so it is shared by every instance and must be set from outside before launch.
     */
    public static EncodingListener encodingListener = null;

    /**
     * Returning true cancels every navigation the page starts, so tapped links do nothing; the
     * loadUrl call in onCreate does not pass through this method.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //Here we are overriding the function and just returning
            //true instead of opening WebBrowser
            return true;
        }
    };

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.wv_slide_right_in, android.R.anim.fade_in);
        setContentView(R.layout.wv_html_view);

        Intent intent = getIntent();
        if (intent != null) {
            Uri contentUri = intent.getData();

            // Null data shows an error toast and closes the activity.
            if (contentUri != null) {
                webView = (WebView) findViewById(R.id.htmlViewer);

                webView.setWebViewClient(webViewClient);

                WebSettings settings = webView.getSettings();
                settings.setBuiltInZoomControls(true);
                settings.setSupportZoom(true);
                settings.setDisplayZoomControls(false);

                // TEXT_AUTOSIZING is available from KitKat; older versions use NORMAL.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } else {
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                // For security, JavaScript is disabled. Make it true to get JavaScript support.
                settings.setJavaScriptEnabled(false);

                // A missing MIME type is treated as not text/plain. The English check runs first,
                // so English locales never reach getType().
                if (!Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) && "text/plain".equals
                        (intent.getType())) {
                    // Detection opens its own stream, so the content is read once here and again
                    // by the WebView.
                    encoding = detectEncoding(contentUri);
                    settings.setDefaultTextEncodingName(encoding);
                }

                // When detection was skipped the listener receives "UTF-8".
                if (encodingListener != null) {
                    encodingListener.onEncodingDetected(encoding);
                }

                String htmlPath = contentUri.toString();
                webView.loadUrl(htmlPath);
            } else {
                Toast.makeText(this, R.string.wv_page_error,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Falls back to a locale encoding only when the stream opens and fails UTF-8 decoding. An
     * unopenable Uri is logged and yields "UTF-8".
     */
    public String detectEncoding(Uri contentUri) {
        String encoding = "UTF-8";
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(contentUri);
            if (in != null && !isValidText(in)) {
                encoding = getSystemEncoding();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return encoding;
    }

    /**
     * Reads to the end of the stream; REPORT makes bad bytes throw MalformedInputException, an
     * IOException, so any read error counts as invalid. An empty stream is valid. Closing the
     * reader also closes the given stream.
     */
    public boolean isValidText(InputStream inputStream) {
        BufferedReader breader = null;
        boolean isValidText = true;
        try {
            CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
            decoder.onMalformedInput(CodingErrorAction.REPORT);
            decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
            breader = new BufferedReader(new InputStreamReader(inputStream, decoder));
            while (breader.readLine() != null) {
            }
        } catch (IOException e) {
            isValidText = false;
        } finally {
            try {
                if (breader != null) {
                    breader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isValidText;
    }

    public static String getSystemEncoding() {
        // Locales with no match below, such as English or French, get windows-1252.
        String systemEncoding = "windows-1252";
        Locale locale = Locale.getDefault();
        // Locale.equals compares language, country and variant, so only zh_CN matches here and
        // zh_SG falls to the default. Japanese and Korean match bare or with their own country;
        // Hebrew, Arabic and Russian match on language alone, so ru_RU gives windows-1251.
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            systemEncoding = "GBK";
        } else if (Locale.TAIWAN.equals(locale)) {
            systemEncoding = "Big5";
        } else if (Locale.JAPANESE.equals(locale) || Locale.JAPAN.equals(locale)) {
            systemEncoding = "Shift_JIS";
        } else if (Locale.KOREA.equals(locale) || Locale.KOREAN.equals(locale)) {
            systemEncoding = "EUC-KR";
        } else if (locale.getLanguage().equals("he") || locale.getLanguage().equals("iw")) {
            systemEncoding = "windows-1255";
        } else if (locale.getLanguage().equals("ar")) {
            systemEncoding = "windows-1256";
        } else if (locale.getLanguage().equals("ru")) {
            systemEncoding = "windows-1251";
        }
        return systemEncoding;
    }

    public interface EncodingListener {
        public void onEncodingDetected(String encoding);
    }

}
