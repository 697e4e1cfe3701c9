package com.pelvaro.media.server;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

/**
 * Turns a file uri into a uri on the local media server, so players and web views that can't
 * read the file themselves fetch it over loopback.
 */
public final class MediaServerUtils {
    private static final String TAG = MediaServerUtils.class.getName();
    /**
     * Loopback only, so the served files are reachable only on this device.
     */
    private static final String HOST = "127.0.0.1";

    /** Marks an image request ("_" + suffix in the path): the server sends the whole file. */
    public static String imageSuffix = "wvimage";

    private MediaServerUtils() {
    }

    /**
     * Starts the server if needed, registers the file and returns its server uri; on failure the
     * given uri is returned unchanged.
     */
    public static Uri toMediaServerUri(Uri fileUri, String mimeType, Context context, boolean isImage) {
        try {
            // Each call makes a new 32-byte secret; Base64 without wrapping turns it into 44
            // characters.
            byte[] secret = new byte[32];
            new SecureRandom().nextBytes(secret);
            ServerHelper.start(context.getApplicationContext(), Base64.encodeToString(secret, Base64.NO_WRAP));
        } catch (Exception e) {
            Log.e(TAG, "Media server could not start", e);
            // Any start failure falls back to the original uri, so callers can still try the file
            // directly.
            return fileUri;
        }
        String ticket = MediaFiles.MediaDescriptor.register(fileUri, mimeType);
        // A uri with no path segments is served under the name "media".
        String name = fileUri.getLastPathSegment() != null ? fileUri.getLastPathSegment() : "media";
        // The ticket goes last: the server takes everything after "&ticket=".
        return new Uri.Builder()
                .scheme(SecureServer.usePlainSocket ? "http" : "https")
                .encodedAuthority(HOST + ":" + ServerHelper.getPort())
                .appendPath(isImage ? name + "_" + imageSuffix : name)
                .encodedQuery("v=1&ticket=" + ticket)
                .build();
    }

    /** SSL errors are accepted only from the local media server, whose certificate is self-signed. */
    public static boolean shouldProceed(SslError error) {
        // A null error or url is rejected; otherwise only loopback at the server's current port is
        // accepted.
        Uri url = error != null && error.getUrl() != null ? Uri.parse(error.getUrl()) : null;
        return url != null && HOST.equals(url.getHost()) && url.getPort() == ServerHelper.getPort();
    }
}
