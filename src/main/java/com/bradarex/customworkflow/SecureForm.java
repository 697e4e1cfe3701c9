/*
 * An Application subclass that, at process start, sets up logging, policies, crash reporting,
 * media and an activity-state listener. It then runs a high-priority background pass that repairs
 * sync state and starts syncing for an unlocked account. Process-wide static state lives here: the
 * application context, the package name and the foreground, active and secure-mode flags, which
 * other code reads through static accessors. Once registered, ActivityNameResolver calls
 * onForeground, which refreshes currencies and schedules sync, and onBackground, which hides the
 * in-app overlay. getVersionString reads appContext, so it works only after onCreate has stored
 * it.
 */
package com.bradarex.customworkflow;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.pelvaro.commons.AppInfo;
import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.security.MdxRandomSource;
import com.pelvaro.commons.utils.StreamUtils;
import com.pelvaro.media.Media;
import com.pelvaro.media.server.ServerConfig;
import com.pelvaro.workflows.R;
import com.pelvaro.worx.sdk.CtxLog;
import com.pelvaro.worx.sdk.MDXApplication;
import com.crashlytics.android.Crashlytics;
import com.bradarex.customworkflow.asynctasks.UpsyncScheduler;
import com.bradarex.customworkflow.backend.CurrencyRepository;
import com.bradarex.customworkflow.backend.SyncScheduler;
import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.config.MdxPolicyConfig;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.InAppOverlay;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.encryption.EntityEncryptionTask;
import com.bradarex.customworkflow.fragments.asynctasks.BackgroundExecutor;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.notifications.push.FormNotificationHelper;
import com.bradarex.customworkflow.utils.ActivityNameResolver;
import com.bradarex.customworkflow.utils.AnalyticsUtils;
import com.bradarex.customworkflow.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import io.fabric.sdk.android.Fabric;

public class SecureForm extends Application implements ActivityNameResolver.AppStateListener {
    /**
     * Assigned in onCreate from getPackageName and null before that.
     */
    public static String packageName;
    /**
     * This app's own package, the one caller MediaStoreProvider always lets write.
     */
    public static final String FORMS_PACKAGE = "com.pelvaro.workflows";
    private static final Logger LOG = Logger.forClass(SecureForm.class);
    /**
     * Stored first in onCreate, before anything that may call getAppContext or getVersionString.
     */
    private static Context appContext;

    //variables to maintain application state
    private static boolean foreground = false;
    private static boolean active = false;
    /**
     * Changed only through setSecureMode; this class never sets it itself.
     */
    private static boolean secureMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the version provider and policy loading below read appContext.
        setAppContext(getApplicationContext());
        MultiDex.install(this);
        Logger.initialize(this, false);

        new FormNotificationHelper(this);

        // Computed once, then written both to the local log and as log attributes.
        String mdxIntegrated = Boolean.toString(MDXApplication.isManaged(this));
        String installerPackage = getPackageManager().getInstallerPackageName(getPackageName());
        LOG.info("Forms", "Is App Managed = " + mdxIntegrated);
        LOG.info("Forms", "Installer package = " + installerPackage);

        CtxLog.setAttribute("Installer package", installerPackage);
        CtxLog.setAttribute("Is App Managed", mdxIntegrated);

        // The provider calls getVersionString, which depends on the appContext stored above.
        AppInfo.getInstance().setVersionProvider(new AppVersionProvider());

        // Policies are loaded before the telemetry and wrapping checks below, which query them.
        MdxPolicyConfig.loadPolicies(getAppContext());

        AnalyticsUtils.setCollectionEnabled(this);

        // Crashlytics starts only when policy allows crash telemetry; reportCrashlyticsVersion
        // checks the same policy again before using it.
        if (MdxPolicyConfig.isCrashTelemetryEnabled(this)) {
            Fabric.with(this, new Crashlytics());
        }
        if (MdxPolicyConfig.isAppWrapped(this)) {
            MdxPolicyConfig.registerPolicyChangeListener(this);
        }
        packageName = getPackageName();
        // From here on, ActivityNameResolver calls onForeground and onBackground on this instance.
        registerAppStateListener();
        reportCrashlyticsVersion();
        // MediaProvider generates fresh random key bytes on every getKey call.
        Media.initialize(getApplicationContext(), new MediaProvider());
        setActive(true);
        syncOnNonFtuLaunch();
    }

    private void syncOnNonFtuLaunch() {
        // Runs off the calling thread at maximum thread priority; the account lookup and all
        // database work happen there.
        new PriorityTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Account currentAccount = AccountController.getInstance().getCurrentAccount();
                // With no current account, or a locked one, the task does nothing.
                if (currentAccount != null && !currentAccount.isAccountLocked()) {
                    LOG.info("SyncEngine", "This is a non-FTU launch. Marking inconsistent forms as error.");
                    // For non-FTU Launch, there should be no upsync/downsync in progress
                    SyncEngine.getInstance().recoverInconsistentEntities(BaseEntity.SyncState.UPSYNC_IN_PROGRESS);
                    SyncEngine.getInstance().recoverInconsistentEntities(BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS);
                    // Entity migration runs in the same task, before the full sync and upsync are
                    // requested.
                    if(AppUtils.isCustomerIdMissing()){
                        EntityEncryptionTask task = new EntityEncryptionTask();
                        task.migrateEntities();
                    }
                    SyncScheduler.requestSync("fullSyncNonFTULaunch");
                    UpsyncScheduler.getInstance().startUpsync(getAppContext());
                }
                return null;
            }
        }.executeWithPriority(Thread.MAX_PRIORITY);
    }

    /**
     * Reads the version of crashlytics and reports it to crashlytics.
     */
    private void reportCrashlyticsVersion() {
        // The asset is read on BackgroundExecutor rather than on the calling thread.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (MdxPolicyConfig.isCrashTelemetryEnabled(SecureForm.this)) {
                    Crashlytics.setInt("CL", readCrashlyticsVersion());
                }
            }
        });
    }

    /**
     * Reads the crashlytics version from cl.txt. 0 is returned on read failure.
     */
    private int readCrashlyticsVersion() {
        InputStream is = null;
        BufferedReader br = null;
        // Stays 0 when opening or reading the asset throws an IOException.
        int clVersion = 0;
        try {
            is = getResources().getAssets().open("cl.txt");
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            clVersion = Integer.parseInt(br.readLine());
        } catch (IOException ignored) {
        } finally {
            // The reader is closed before the stream it wraps; closeQuietly is given either one
            // even if it is still null.
            StreamUtils.closeQuietly(br);
            StreamUtils.closeQuietly(is);
        }
        return clVersion;
    }

    private static void setAppContext(Context appContext) {
        SecureForm.appContext = appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getVersionString() {
        // Inserts the fixed version number into the localized version_format resource.
        return String.format(appContext.getResources().getString(R.string.version_format), "1.10.1.5");
    }

    public void registerAppStateListener() {
        ActivityNameResolver activityNameResolver = ActivityNameResolver.getInstance(this);
        activityNameResolver.registerListener(this);
    }

    @Override
    public void onForeground() {
        foreground = true;
        /*
         * Forms app is foregrounded with an unlocked account:
         * refresh currencies and schedule the full sync and upsync
         */
        Account account = AccountController.getInstance().getCurrentAccount();
        android.accounts.Account androidAccount = AccountController.toAndroidAccount(account);
        // Nothing is scheduled unless both the app account and its Android account are non-null
        // and the account is unlocked.
        if (account != null && androidAccount != null) {
            if (!account.isAccountLocked()) {
                CurrencyRepository.getInstance().refreshCurrencies();
                SyncScheduler.requestSync("fullSync");
                UpsyncScheduler.getInstance().startUpsync(getAppContext());
            }
        }
    }

    @Override
    public void onBackground() {
        foreground = false;
        // Backgrounding sets active to true, as onCreate does; nothing in this class clears it.
        active = true;
        // Hide in-app overlay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the overlay is hidden only while the overlay permission is granted; on
            // older versions it is always hidden.
            if (checkSelfPermission("android.permission.SYSTEM_ALERT_WINDOW") == PackageManager.PERMISSION_GRANTED) {
                InAppOverlay.getInstance(getAppContext()).hide();
            }
        } else {
            InAppOverlay.getInstance(getAppContext()).hide();
        }
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        SecureForm.active = active;
    }

    public static boolean isSecureModeEnabled() {
        return secureMode;
    }

    public static void setSecureMode(boolean secureMode) {
        SecureForm.secureMode = secureMode;
    }

    /**
     * Supplies the media server with its key and the file-provider authority it uses.
     */
    private class MediaProvider implements ServerConfig.Provider {
        @Override
        public byte[] getKey() {
            return MdxRandomSource.generateRandomBytes(SecureForm.this.getApplicationContext());
        }

        @Override
        public String getAuthority() {
            return "com.pelvaro.media.fileprovider";
        }
    }


}
