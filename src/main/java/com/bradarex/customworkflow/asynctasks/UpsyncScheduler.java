package com.bradarex.customworkflow.asynctasks;

import android.content.Context;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;

import java.util.concurrent.ExecutionException;

/**
 * This class holds at most one FormUpsyncTask at a time, so each new start replaces the previous
 * one.
 */
public class UpsyncScheduler {


    private static final Logger logger = Logger.forClass(UpsyncScheduler.class);


    private static final Object instanceLock = new Object();

    private static UpsyncScheduler instance;

    private PriorityTask upsyncTask;

    /**
     * Get the instance of UpsyncScheduler
     */
    public static UpsyncScheduler getInstance() {
        // This uses double-checked locking. The instance field is not volatile, so the check
        // without the lock depends on the platform's memory behavior.
        if (instance == null) {
            synchronized (instanceLock) {
                // Do the check twice as the outer one might not be true anymore when the lock is gained
                if (instance == null) {
                    instance = new UpsyncScheduler();
                }
            }
        }
        return instance;
    }


    /**
     * Start the upsync engine
     *
     * @param callingContext context used for the upsync task
     */
    public void startUpsync(final Context callingContext) {
        // Run this in the background, it may take a split second
        new PriorityTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... ignores) {
                runUpsync(callingContext);
                return null;
            }
        }.executeDefault();

    }

    private void runUpsync(Context callingContext) {
        // If a task exists, check whether it was cancelled.
        if (upsyncTask != null) {
            try {
                // Once the stored task has been cancelled, later starts only log an error and
                // never replace it. cancelUpsync clears the field, so a cancel made through that
                // method does not hit this branch.
                if (!upsyncTask.isCancelled()) {
                    // Stop the task in case it is running
                    upsyncTask.cancel(true);
                    // The old task stops before its next form once cancelled, so two upsync
                    // passes don't work through the same rows.
                    upsyncTask = new FormUpsyncTask(callingContext);
                    upsyncTask.executeDefault();
                } else {
                    logger.error("SyncEngine", "Upsync task was cancelled.");
                }
            } catch (RuntimeException ex) {
                logger.error("SyncEngine", "Error starting upsync task: " + ex);
            }
        } else {
            upsyncTask = new FormUpsyncTask(callingContext);
            upsyncTask.executeDefault();
        }
    }


    /**
     * Test and cancel an upsync task that is already running
     */

    public void cancelUpsync() {
        if (upsyncTask != null) {
            // The field is set to null after cancelling, so the next startUpsync creates a fresh
            // task instead of taking the cancelled branch.
            upsyncTask.cancel(true);
            upsyncTask = null;
        }
    }

}
