/*
 * Process-wide singleton that counts started activities: synchronized start and stop calls raise
 * and lower one shared counter.
 */
package com.pelvaro.common.migration;

/**
 * Keeps count of the library's activities that are started.
 */
public final class MigrationManager {
    private static final MigrationManager INSTANCE = new MigrationManager();

    private int startedActivities;

    private MigrationManager() {
    }

    public static MigrationManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onActivityStart() {
        startedActivities++;
    }

    public synchronized void onActivityStop() {
        // Keeps the count at zero or above, so a stop without a matching start leaves it
        // unchanged.
        if (startedActivities > 0) {
            startedActivities--;
        }
    }
}
