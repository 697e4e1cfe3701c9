package com.bradarex.customworkflow.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.backend.ShareFileBackend;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.backend.task.AccountSetupTask;
import com.bradarex.customworkflow.config.MdxPolicyConfig;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.dictionary.DictionaryStore;
import com.bradarex.customworkflow.encryption.CryptoHelper;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.notifications.push.RegisterPushTask;
import com.bradarex.customworkflow.notifications.push.UnregisterPushTask;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class AppUtils {
    private static final Logger logger = Logger.forClass(AppUtils.class);

    /**
     * Returns the same list when non-null and a shared immutable empty list otherwise, so callers
     * must not add to the result.
     */
    public static <T> List<T> orEmptyList(List<T> list) {
        return (list == null) ? (List<T>) Collections.emptyList() : list;
    }

    /**
     * Deletes children first, since File.delete fails on a non-empty directory. Non-empty
     * subdirectories recurse, while files and empty directories go through
     * EncryptionPaths.deleteFile. Only the final delete of fileOrDirectory decides the result.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        File fList[] = fileOrDirectory.listFiles();
        if (fList != null) {
            for (File f : fList) {
                if (f.isDirectory() && f.listFiles().length > 0) {
                    deleteRecursively(f);
                } else {
                    EncryptionPaths.deleteFile(f);
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * True when the DAO reports at least one updated row; the entity's state is changed in memory
     * even when no row is updated.
     */
    public static boolean setSyncStateAndSave(BaseEntity.SyncState state, BaseEntity entity, BaseEntityDao dao) {
        entity.setSyncState(state);
        int rowsUpdated = dao.update(entity);
        return rowsUpdated > 0;
    }

    public static String buildServerUrl(String rawAddress, String urlScheme) {
        final String HTTPS = "https";
        if (TextUtils.isEmpty(urlScheme)) {
            urlScheme =  "http";
        }

        // Only an address with exactly one colon yields a port; a non-numeric port makes parseInt
        // throw NumberFormatException.
        String[] hostPort = rawAddress.split(":");
        int port = (hostPort.length == 2) ? Integer.parseInt(hostPort[1]) : -1;
        final String ip = hostPort[0];

        // A scheme other than http or https leaves port at -1, which is then written into the
        // result.
        if (port == -1) {
            if (HTTPS.equalsIgnoreCase(urlScheme)) {
                port = 443;
            } else if ("http".equalsIgnoreCase(urlScheme)) {
                port = 80;
            }
        }

        final String secureScheme = (port == 443) ? "https" : urlScheme;
        return new StringBuilder()
                .append(secureScheme)
                .append("://")
                .append(ip).append(":")
                .append(port)
                .toString();
    }

    public static String getHostPort(String rawAddress) {
        Uri uri = Uri.parse(rawAddress);
        String host = uri.getHost();
        String port = getPortOrDefault(uri);
        return new StringBuilder()
                .append(host)
                .append(":")
                .append(port)
                .toString();
    }

    public static String getPortOrDefault(Uri uri) {
        int port = uri.getPort();

        // Uri reports -1 when no port is given; a scheme other than http or https keeps that -1.
        if (port <= 0) {
            String urlScheme = uri.getScheme();
            if ("http".equalsIgnoreCase(urlScheme)) {
                port = 80;
            } else if ("https".equalsIgnoreCase(urlScheme)) {
                port = 443;
            }
        }
        return Integer.toString(port);
    }

    /**
     * Substring test on the host, so any host containing either domain, such as a subdomain,
     * matches; a string with no parsable host returns false.
     */
    public static boolean isSfApiHost(String server) {
        Uri uri = Uri.parse(server);
        String hostname = uri.getHost();
        return !TextUtils.isEmpty(hostname) && (hostname.contains("sf-api.com") ||
                hostname.contains("sf-api.eu"));
    }

    public static boolean isInternalBuild() {
        return false;
    }

    public static SpannableString toSpannableHtml(String notificationBody) {
        // On N and later, the legacy flag keeps the same rendering as the one-argument call used
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new SpannableString(Html.fromHtml(notificationBody, Html.FROM_HTML_MODE_LEGACY));
        } else {
            return new SpannableString(Html.fromHtml(notificationBody));
        }
    }

    /**
     * After an optional analytics property, starts up to three max-priority background tasks: push
     * registration, device registration, and a push unregister for stored account details. Each
     * task is gated only by its own check.
     */
    public static void registerDeviceForPush(Context context, Account account) {
        if (account != null && MdxPolicyConfig.isAppWrapped(context)) {
            // Set "CustomerID" as an analytics user property
            AnalyticsUtils.setUserProperty("CustomerID", account.getDomain());
        }

        if (!WorkflowPreferences.isPushServiceRegistered(context)) {
            new RegisterPushTask(context, null).executeWithPriority(Thread.MAX_PRIORITY);
        }

        // Skipped when account is null, even if the device is not yet registered.
        if (!WorkflowPreferences.isDeviceRegistered(context) && account != null) {
            logger.detail("Forms", "Registering device to ShareFile.");
            ShareFileBackend shareFileBackend = new ShareFileBackend(account.getApiControlPlane());
            final AccountSetupTask task = new AccountSetupTask(shareFileBackend, context,
                    WorkflowPreferences.getRegisteredDeviceId(context), account);
            task.executeWithPriority(Thread.MAX_PRIORITY);
        }

        final String pushAccountDetails = WorkflowPreferences.getPushServiceDeletionAccountDetails(context);
        if (TextUtils.isEmpty(pushAccountDetails)) {
            return;
        }

        final String[] pushData = pushAccountDetails.split(",");

        // The stored value is read as deviceToken,userId,accountId; any other number of parts
        // skips the unregister.
        if (pushData.length == 3) {
            Account pushAccount = new Account();
            pushAccount.setDeviceToken(pushData[0]);
            pushAccount.setSharefileUserId(pushData[1]);
            pushAccount.setSharefileAccountId(pushData[2]);
            new UnregisterPushTask(context, pushAccount).executeWithPriority(Thread.MAX_PRIORITY);
        }
    }

    public static boolean hasOnlyFabricDir() {
        // True only when the base directory has exactly one entry named .Fabric, compared
        // case-insensitively.
        File[] files = StoragePaths.getBaseDir().listFiles();
        return (files.length == 1 && files[0].getName().equalsIgnoreCase(".Fabric"));
    }

    public static boolean isCustomerIdMissing() {
        return !MdxPolicyConfig.isAppWrapped(SecureForm.getAppContext());
    }

    /**
     * Decrypts at most once per key while the cached value is non-null; later calls return the
     * cached plaintext and ignore encryptedValue.
     */
    @Nullable
    public static String getCachedEncryptedValue(String key, String encryptedValue) {
        String value = DictionaryStore.getInstance().get(key);
        if (value == null) {
            value = CryptoHelper.decryptString(encryptedValue);
            DictionaryStore.getInstance().put(key, value);
        }
        return value;
    }

    /*
        Combine UserId, AccountId and DeviceToken into one String separated by comma.
     */
    public static String buildPushToken(String userId, String accountId, String deviceToken) {
        // Null when any part is empty; for example, ("u1", "a1", "t1") gives "u1,a1,t1".
        String pushToken = null;
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accountId) || TextUtils.isEmpty(deviceToken)) {
            logger.detail("PushServer", "Unable to fetch userId , accountId or device Token information from Account");
        } else {
            pushToken = userId + "," + accountId + "," + deviceToken;
        }
        return pushToken;
    }

     /*
        Combine UserId, WipeToken and ControlPlane into one string separated by comma.
     */
    public static String buildWipeToken(String userId, String wipeToken, String controlPlane) {
        // Same contract as buildPushToken, with the parts in userId, wipeToken, controlPlane
        // order.
        String wipeData = null;
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(wipeToken) || TextUtils.isEmpty(controlPlane)) {
            logger.detail("PushServer", "Unable to fetch userId , wipe token or control plane information from Account");
        } else {
            wipeData = userId + "," + wipeToken + "," + controlPlane;
        }
        return wipeData;
    }
}
