package com.pelvaro.common.util;

import android.content.Context;
import android.os.Build;

import com.pelvaro.uicomponents.utility.NetworkUtils;

/**
 * Helpers of the grace-period migration screen.
 */
public final class MigrationUtil {
    private static final long MINUTE_MS = 60 * 1000L;
    private static final long HOUR_MS = 60 * MINUTE_MS;

    private MigrationUtil() {
    }

    /**
     * From Android 10 an activity in the background may not start another, so the uninstall is
     * started at once, together with the store page, rather than after a delay.
     */
    public static boolean uninstallWithoutDelay() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The grace time left from the migration start, in whole hours (inHours) or whole minutes; 0
     * once it has run out.
     */
    public static long getRemainingGraceTime(int gracePeriodInMinutes, long migrationStartTime, boolean inHours) {
        // MINUTE_MS is a long, so the product is computed in long and a large grace period cannot
        // overflow int. Example: a 90-minute grace started 30 minutes ago leaves 3,600,000 ms.
        long remaining = migrationStartTime + gracePeriodInMinutes * MINUTE_MS - System.currentTimeMillis();
        if (remaining <= 0) {
            return 0;
        }
        // Division truncates. 119 minutes left gives 1 in hours and 119 in minutes; 59 minutes
        // left gives 0 hours.
        return inHours ? remaining / HOUR_MS : remaining / MINUTE_MS;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
