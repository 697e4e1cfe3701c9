/*
 * Shows one image, given by the launching Intent's data Uri, full screen in a WebView. onCreate
 * reads the EXIF orientation from the file named by the "abs_path" extra and maps it through
 * getRotationAngle to a CSS angle. It then fills the placeholders of the static HTML template with
 * that angle, the media-server URI from resolveFilePath and the raw Uri, and loads the page. The
 * page's own script scales the image to fit the screen again on each resize or orientation change.
 * SslTrustingClient hands every TLS error on the page's loads to MediaServerUtils.shouldProceed,
 * and the WebView state is saved and restored with the activity bundle.
 */
package com.pelvaro.media.imageviewer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelvaro.common.activitylauncher.ActivityLauncherBase;
import com.pelvaro.media.R;
import com.pelvaro.media.server.MediaServerUtils;

import java.io.IOException;

public class ImagePreview extends ActivityLauncherBase
{
    /**
     * Set in onCreate and used again by the save and restore callbacks.
     */
    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.wv_slide_right_in, android.R.anim.fade_in);
        setContentView(R.layout.wv_image_view);
        webView = (WebView) findViewById(R.id.picture);
        WebSettings settings = webView.getSettings();
        // Sets the client before anything loads, so TLS errors from the media-server URL go
        // through MediaServerUtils.shouldProceed.
        webView.setWebViewClient(new SslTrustingClient());
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // The template sizes the image from script, and it stays hidden (display:none) until that
        // script runs, so the page is blank without JavaScript.
        settings.setJavaScriptEnabled(true);
        getSupportActionBar().hide();

        Intent handlerIntent = getIntent();
        if (handlerIntent != null)
        {
            Uri data = handlerIntent.getData();
            String mimeType = handlerIntent.getType();
            String filePath = handlerIntent.getStringExtra("abs_path");
            // Starts as EXIF normal (1), so with no "abs_path" extra, or when reading fails, the
            // image is drawn unrotated.
            int orientation = 1;
            if(null != data)
            {
                try
                {
                    if (filePath != null)
                    {
                        // The EXIF data is read from the absolute path in the extra, not through
                        // the Uri, so a Uri without that extra is never rotated.
                        ExifInterface exif = new ExifInterface(filePath);
                        // A file without the tag yields 0, which getRotationAngle treats as "0"
                        // through its default branch.
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    }
                }
                catch (IOException e)
                {
                    Log.w("ImagePreview", "IO Exception while fetching the Exif orientation");
                }
                // The rotation placeholder is filled in before the image paths so that paths containing "angle" stay intact
                String finalURL = pageTemplate.replaceAll("angle", getRotationAngle(orientation));
                // The media-server URI goes into the img src attribute and the raw Uri into alt;
                // both are HTML-encoded because they sit inside quoted attributes.
                finalURL = finalURL.replace("**-1**", TextUtils.htmlEncode(resolveFilePath(data, mimeType))).replace("**-2**", TextUtils.htmlEncode(toUrlString(data)));
                // A null base URL means the page relies only on the absolute src that is filled
                // in.
                webView.loadDataWithBaseURL(null, finalURL, "text/html", "UTF-8", null);
                webView.setBackgroundColor(Color.BLACK);
                webView.setBackgroundResource(0);
            }
            else
            {
                // Without a data Uri there is nothing to show, so the WebView stays empty and only
                // the toast appears.
                Toast.makeText(this, R.string.wv_image_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The placeholders are "angle" inside the rotate() rules and the **-1** and **-2** markers in
     * the img tag. The script keeps the image's natural size from its first call, so later resizes
     * scale from the original and not from an already shrunk size. calculateAspectRatioFit only
     * ever shrinks: 4000x3000 in a 1000x800 body gives ratio min(0.25, 0.267) = 0.25, so 1000x750,
     * while a 500x400 image is left as is.
     */
    private static String pageTemplate = "<!DOCTYPE html>"
            + "<html><head>"
                + " <meta name=\"viewport\" content=\"initial-scale=1,width=device-width\">"
                + " <script type=\"text/javascript\">"

                + " var realWidth = null;"
                + " var realHeight = null;"

                + " function start() {"
                + " var supportsOrientationChange = \"onorientationchange\" in window;"
                + " var orientationEvent = supportsOrientationChange ? \"orientationchange\" : \"resize\";"

                + " addEventListener(orientationEvent, function() {"
                    + " handleImageSize();" +
                " }, false);"

                + " handleImageSize();"
                + " }"

                + " function handleImageSize() {"
                + " var img = document.getElementsByTagName(\"img\");" // The image tag which needs to be resized
                                                                    // according to the orientation
                + " var maxHeight = document.body.clientHeight;"
                + " var maxWidth = document.body.clientWidth;"

                + " if (realWidth === null && realHeight === null) {"
                    + " realWidth = img[0].width;"
                    + " realHeight = img[0].height;"
                + " }"

                + " var obj = calculateAspectRatioFit(realWidth, realHeight, maxWidth, maxHeight);"
                + " img[0].height = obj.height;"
                + " img[0].width = obj.width;"
                + " img[0].style.display = \"inline\";"
                + " }"

                + " function calculateAspectRatioFit(srcWidth, srcHeight, maxWidth, maxHeight) {"
                    + " var ratio = Math.min(maxWidth / srcWidth, maxHeight / srcHeight);"
                    + " if (ratio !== 0 && (srcWidth > maxWidth || srcHeight > maxHeight)) {"
                        + " return { width: Math.floor(srcWidth * ratio), height: Math.floor(srcHeight * ratio) };"
                    + " } else {"
                        + " return { width: Math.floor(srcWidth), height: Math.floor(srcHeight) };"
                    + " }"
                + " }"

            + " </script>"
            + " <style type=\"text/css\">"
                + " body, html, #wrapper {"
                    + " width: 100%;"
                    + " height: 100%;"
                    + " margin: 0;"
                    + " padding: 0;"
                    + " background: black;"
                + " }"
                + " #wrapper {"
                    + " display: table"
                + " }"
                + " #main {"
                    + " display: table-cell;"
                    + " vertical-align: middle;"
                    + " text-align: center;"
                    + " -webkit-transform: rotate(angledeg);"
                    + " -moz-transform: rotate(angledeg);"
                + "}"
            + " </style>"
            + "</head><body onload=\"start();\">"

                    + " <div id=\"wrapper\">"
                    + " <div id=\"main\">"
                    + " <img src='**-1**' alt=\"**-2**\""
                    + " style=\"display:none\" />"
                    + " </div>"
                    + " </div>"

                + "</body></html>";

    private String toUrlString(Uri uri)
    {
        return uri.toString();
    }

    /**
     * @param data This is the uri passed as data to the activity
     * @param mimeType the mime type passed with the intent
     */
    private String resolveFilePath(Uri data, String mimeType)
    {
        // The returned URI becomes the img src, so the WebView fetches the image through the media
        // server and not from the content Uri directly.
        return MediaServerUtils.toMediaServerUri(data, mimeType, this, true).toString();
    }

    /**
     * Maps an EXIF orientation value to the CSS rotation angle in degrees.
     */
    private String getRotationAngle(int orientation)
    {
        String angle = "";

        // Each mirrored EXIF value shares the angle of its rotation counterpart, and the page
        // applies only rotation. For example 6 (ROTATE_90) gives "90", which turns into
        // rotate(90deg), and 8 (ROTATE_270) gives "-90".
        switch(orientation)
        {
        case ExifInterface.ORIENTATION_ROTATE_90:
        case ExifInterface.ORIENTATION_TRANSPOSE:
            angle = "90";
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            angle = "180";
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
        case ExifInterface.ORIENTATION_TRANSVERSE:
            angle = "-90";
            break;
        case ExifInterface.ORIENTATION_NORMAL:
        default:
            angle = "0";
            break;
        }

        return angle;
    }

    /**
     * Leaves each SSL error decision to MediaServerUtils.shouldProceed: it proceeds when that
     * returns true and cancels the load otherwise.
     */
    private static class SslTrustingClient extends WebViewClient
    {
        public SslTrustingClient()
        {
            super();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            if (MediaServerUtils.shouldProceed(error))
            {
                handler.proceed();
            }
            else
            {
                handler.cancel();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The WebView's state is stored in the same bundle as the activity's.
        webView.saveState(state);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstance) {
        super.onRestoreInstanceState(savedInstance);
        // This runs after onCreate has already loaded the page from the Intent, so the restored
        // WebView state is applied on top of that fresh load.
        webView.restoreState(savedInstance);
    }

}
