/*
 * Reads and clears single sign-on values through one shared SsoLibAccessor, and builds the intent
 * used to request a secondary token from a receiver app.
 */
package com.bradarex.customworkflow.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvaro.workspace.ssolibaccessor.SsoLibAccessor;
import com.bradarex.customworkflow.database.model.Account;

public class SsoTokenHelper {

    private static SsoLibAccessor ssoAccessor = SsoLibAccessor.getInstance();

    public static boolean isSsoTokenMissing(Context context) {
        // Counts as missing only when both the primary and secondary values are empty.
        return TextUtils.isEmpty(getPrimaryToken(context)) && TextUtils.isEmpty(getSecondaryToken(context));
    }

    /**
     * The primary token comes from getAthenaSecondaryToken, which is the only value clearSsoTokens
     * resets.
     */
    public static String getPrimaryToken(Context context) {
        return ssoAccessor.getAthenaSecondaryToken(context);
    }

    public static Intent createSecondaryTokenIntent() {
        final String LAUNCHER_ACTIVITY_NAME = "com.pelvaro.client.Receiver.ui.activities.ReceiverLauncherActivity";
        final String ACCESS_ACTION = "Action";
        final String ACCESS_ACTION_RV = "RequestSecondaryToken";
        final String ACCESS_SRID = "Srid";
        final String SSO_UNKNOWN_SRID = "-1";

        // The single-string constructor sets this string as the intent action, not a component;
        // the "Srid" extra carries -1.
        Intent secondaryIntent = new Intent(LAUNCHER_ACTIVITY_NAME);
        secondaryIntent.putExtra(ACCESS_ACTION, ACCESS_ACTION_RV);
        secondaryIntent.putExtra(ACCESS_SRID, SSO_UNKNOWN_SRID);
        return secondaryIntent;
    }

    public static boolean isReceiverInstalled(Context context) {
        // Checks the package name, not the launcher activity used by the intent.
        return IntentUtils.isPackageInstalled(context, "com.pelvaro.Receiver");
    }

    public static String getSecondaryToken(Context context) {
        return ssoAccessor.getShareFileData(context);
    }

    public static String getTertiaryToken(Context context) {
        return ssoAccessor.getActiveWorkspaceStoreAddress(context);
    }

    public static boolean isLegacyAccount(Account acc, Context context) {
        return false;
    }


    /**
     * Sets only the value read by getPrimaryToken to null; the secondary and tertiary values are
     * left as they are.
     */
    public static void clearSsoTokens(Context context) {
        ssoAccessor.setAthenaSecondaryToken(context, null);
    }
}
