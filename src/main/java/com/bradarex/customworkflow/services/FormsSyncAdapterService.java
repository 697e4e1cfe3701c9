/*
 * Runs the app's data sync when the Android sync framework calls the adapter bound through this
 * service. The adapter reads a syncType extra and checks the current account. It then initializes
 * the session client for that account and dispatches to one or more SyncEngine steps inside a
 * background PriorityTask. A request arriving while the previous task is not FINISHED is skipped,
 * and cancelling the sync cancels the task. The static currentSyncTarget records which step is in
 * progress and returns to null once the steps finish.
 */
package com.bradarex.customworkflow.services;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.sharefile.api.exceptions.SFInvalidStateException;
import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.concurrent.BackgroundTask;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.Sharefile.SharefileSessionManager;
import com.bradarex.customworkflow.exception.AuthenticationException;
import com.bradarex.customworkflow.exception.DBException;
import com.bradarex.customworkflow.exception.InvalidConfigException;
import com.bradarex.customworkflow.exception.ServerException;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;

public class FormsSyncAdapterService extends Service {

    private static final Logger logger = Logger.forClass(FormsSyncAdapterService.class);
    /**
     * One adapter instance shared by every service instance in the process, created lazily under
     * lock in onCreate.
     */
    private static SyncAdapter syncAdapter = null;
    private static final Object lock = new Object();
    /**
     * Set before each SyncEngine step and cleared after the last one; if a step throws, it keeps
     * the value of the failing step because the reset is skipped.
     */
    private static SyncTarget currentSyncTarget = null;

    private enum SyncTarget {
        WORKFLOWS, IN_PROGRESS_FORMS, SUBMITTED_FORMS, TEMPLATE_BODY, IN_PROGRESS_FORMS_BODY, SUBMITTED_FORMS_BODY,
        TEMPLATE_FILES, FORM_FILES, FAVORITE_WORKFLOWS
    }

    public FormsSyncAdapterService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        synchronized (lock) {
            if (syncAdapter == null) {
                // The application context is used so the static adapter, which outlives any one
                // service, holds no reference to a service instance.
                syncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, which the service lifecycle ensures before any
        // bind.
        return syncAdapter.getSyncAdapterBinder();
    }

    private static class SyncAdapter extends AbstractThreadedSyncAdapter {

        private SyncTarget[] syncTargets;
        /**
         * The last task started; its status decides whether a new sync request is skipped, and
         * onSyncCanceled cancels it.
         */
        private PriorityTask<Void, Void, Void> syncTask;

        public SyncAdapter(Context context) {
            // With autoInitialize true, initialization requests are handled by the base class,
            // which marks the account syncable.
            super(context, true);
        }

        /**
         * Copies every SyncTarget except the last declared one, FAVORITE_WORKFLOWS, into
         * syncTargets; with nine constants the array holds eight.
         */
        private void buildSyncTargets() {
            SyncTarget[] allSyncTargets = SyncTarget.values();
            syncTargets = new SyncTarget[allSyncTargets.length - 1];
            System.arraycopy(allSyncTargets, 0, syncTargets, 0, allSyncTargets.length - 1);
        }

        @Override
        public void onPerformSync(final Account account, final Bundle extras, final String authority, final ContentProviderClient provider, final SyncResult syncResult) {
            // A request without a syncType extra is treated as a full sync.
            final String syncType = extras.getString("syncType", "fullSyncFTULaunch");
            if (syncType != null) {
                // Any status other than FINISHED counts as running; the new request is logged and
                // dropped, not queued.
                if (syncTask != null && !syncTask.getStatus().equals(BackgroundTask.TaskStatus.FINISHED)) {
                    logger.detail("SyncEngine", "Skipping sync as already one sync task is running");
                } else {
                    syncTask = new PriorityTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            logger.info("SyncEngine", "Starting sync from sync adapter. Sync type: " + syncType);
                            com.bradarex.customworkflow.database.model.Account curr = AccountController.getInstance().getCurrentAccount();

                            try {
                                // A sync proceeds only for a non-null account that is not signed
                                // off and is valid; otherwise nothing is dispatched.
                                if (curr != null && !curr.isSignedOff() && curr.isValid()) {
                                    // Initialize SFSdkClient before syncing.
                                    SharefileSessionManager.getInstance(curr.getApiControlPlane()).initSdkClient(curr.getSFOAuthToken());
                                    dispatchSync(syncType);
                                } else {
                                    logger.error("SyncEngine", "Skipping full sync as account is null or signed off or invalid.");
                                }
                            } catch (SFInvalidStateException | AuthenticationException | ServerException | InvalidConfigException | DBException e) {
                                logger.error("SyncEngine", "error starting sync engine: ", e);
                            }
                            return null;
                        }
                    };
                    syncTask.executeDefault();
                }
            } else {
                logger.detail("SyncEngine", "sync type is null, cannot start sync process");
            }
        }

        private void dispatchSync(String syncType) throws AuthenticationException, ServerException,
                InvalidConfigException, DBException {
            if (syncType != null) {
                switch (syncType) {
                    // All three full-sync types run the same sequence; the launch suffix does not
                    // change behaviour here.
                    case "fullSync":
                    case "fullSyncFTULaunch":
                        runFullSync();
                        break;

                    case "fullSyncNonFTULaunch":
                        runFullSync();
                        break;

                    case "onlyWorkflows":
                        currentSyncTarget = SyncTarget.WORKFLOWS;
                        SyncEngine.getInstance().pullOnlyWorkflows();
                        currentSyncTarget = null;
                        break;

                    // Favorites are tracked under WORKFLOWS, not FAVORITE_WORKFLOWS.
                    case "favoriteWorkflows":
                        currentSyncTarget = SyncTarget.WORKFLOWS;
                        SyncEngine.getInstance().pullFavouriteWorkflows();
                        currentSyncTarget = null;
                        break;

                    // Pulls the in-progress list, then runs the in-progress entity sync, updating
                    // the target between the two steps.
                    case "inProgressForms":
                        currentSyncTarget = SyncTarget.IN_PROGRESS_FORMS;
                        SyncEngine.getInstance().pullInProgressForms();
                        currentSyncTarget = SyncTarget.IN_PROGRESS_FORMS_BODY;
                        SyncEngine.getInstance().syncInProgressFormEntities();
                        currentSyncTarget = null;
                        break;

                    case "submittedForms":
                        currentSyncTarget = SyncTarget.SUBMITTED_FORMS;
                        SyncEngine.getInstance().pullSubmittedForms();
                        currentSyncTarget = SyncTarget.SUBMITTED_FORMS_BODY;
                        SyncEngine.getInstance().syncSubmittedFormEntities();
                        currentSyncTarget = null;
                        break;

                    default:
                        logger.error("SyncEngine", "invalid sync type.");
                }
            } else {
                logger.error("SyncEngine", "Couldn't start sync. sync type is null");
            }
        }

        /**
         * Runs eight steps in a fixed order: the three list pulls, then the three entity-body
         * syncs, then the template and form file retries. Each step starts only after the previous
         * one returns, and a thrown exception skips all later steps.
         */
        private void runFullSync() throws AuthenticationException, ServerException,
                InvalidConfigException, DBException {
            // Rebuilds syncTargets on every full sync; the stage-specific syncs do not touch it.
            buildSyncTargets();

            currentSyncTarget = SyncTarget.WORKFLOWS;
            SyncEngine.getInstance().pullOnlyWorkflows();
            currentSyncTarget = SyncTarget.IN_PROGRESS_FORMS;
            SyncEngine.getInstance().pullInProgressForms();
            currentSyncTarget = SyncTarget.SUBMITTED_FORMS;
            SyncEngine.getInstance().pullSubmittedForms();
            currentSyncTarget = SyncTarget.TEMPLATE_BODY;
            SyncEngine.getInstance().syncTemplateEntities();
            currentSyncTarget = SyncTarget.IN_PROGRESS_FORMS_BODY;
            SyncEngine.getInstance().syncInProgressFormEntities();
            currentSyncTarget = SyncTarget.SUBMITTED_FORMS_BODY;
            SyncEngine.getInstance().syncSubmittedFormEntities();
            currentSyncTarget = SyncTarget.TEMPLATE_FILES;
            SyncEngine.getInstance().retryTemplateFileSync();
            currentSyncTarget = SyncTarget.FORM_FILES;
            SyncEngine.getInstance().retryFormFileSync();
            currentSyncTarget = null;
        }

        @Override
        public void onSyncCanceled() {
            super.onSyncCanceled();

            // Only the last started task is cancelled; a null task means this adapter has not
            // started a sync.
            if (syncTask != null) {
                syncTask.cancel(true);
            }
        }
    }
}
