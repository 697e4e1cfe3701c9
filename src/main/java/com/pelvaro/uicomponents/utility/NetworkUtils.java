package com.pelvaro.uicomponents.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks on the active network.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** Whether an active network is connected. */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** Whether a network is available for use now (connected or about to be). */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Also true while still connecting, so a request made at once may still fail.
        return info != null && info.isConnectedOrConnecting();
    }

    /** Whether the active network is a mobile data network. */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the active network is checked; wifi, ethernet and other types give false.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; every check then reports no network.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
