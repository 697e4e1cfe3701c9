/*
 * Registers and deregisters an account's device token with the push notification server through
 * the DeviceApi client, and turns incoming push data maps into CustomWorkflowNotification objects.
 * updateRegistration is the entry point: it compares the account's stored device token with the
 * new one, then calls register, unregister or both, and writes the token back to the account and
 * its deviceToken database column when it changes. register and unregister build their request
 * objects from the account's user and account IDs and return false on missing input or an
 * ApiException. Each getInstance call creates a new service with a newly created client config.
 */
package com.bradarex.customworkflow.notifications.push;

import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.google.gson.Gson;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.cwpn.ApiException;
import com.bradarex.cwpn.JSON;
import com.bradarex.cwpn.api.DeviceApi;
import com.bradarex.cwpn.model.CustomWorkflowNotification;
import com.bradarex.cwpn.model.RegisteredUser;
import com.bradarex.cwpn.model.Registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Register / deregister user from the push notification server
 */

public class PushRegistrationService {

    /**
     * Fixed package, app and API version values that createBaseRegistration puts into every
     * registration.
     */
    private static String packageName = "com.pelvaro.workflows";

    private static String appVersion = "1.10.1.5";

    private static String apiVersion = "1.0.0";

    private final static Logger logger = Logger.forClass(PushRegistrationService.class);

    private DeviceApi deviceApi;

    /**
     * JSON helper bound to the same API client; parseNotification uses it to deserialize into the
     * client's model classes.
     */
    private JSON json;

    public PushRegistrationService(PushApiClientConfig config) {
        deviceApi = new DeviceApi(config.getApiClient());
        json = new JSON(config.getApiClient());
    }

    public static PushRegistrationService getInstance() {
        return new PushRegistrationService(PushApiClientConfig.create());
    }

    /**
     * Returns true only if createRegistration completes without an ApiException. A null account, a
     * null access token or an empty token makes buildRegistration return null, so the result is
     * false and no request is sent.
     */
    public boolean register(Account account, String firebaseToken) {
        boolean response = true;
        Registration registration = buildRegistration(account, firebaseToken);
        if(registration != null) {
            try {
                deviceApi.createRegistration(registration);
            } catch (ApiException e) {
                handleApiError(e);
                logger.error("PushServer", "Error registering client to push notification server. Exception: " + e.getResponseBody());
                response = false;
            }
        } else {
            response = false;
        }
        return response;
    }

    private RegisteredUser buildRegisteredUser(String sharefileUserId, String sharefileAccountId) {
        RegisteredUser registeredUser = new RegisteredUser();
        registeredUser.userId(sharefileUserId);
        registeredUser.setAccountId(sharefileAccountId);
        return registeredUser;
    }

    /**
     * Logs a specific message for codes 401 and 500 and nothing extra for other codes. It always
     * returns false, and unregister uses that value as its failure result.
     */
    private boolean handleApiError(ApiException e) {
        switch (e.getCode()){
            case 401:
                logger.error("PushServer", "Authentication Failed");
                break;
            case 500:
                logger.error("PushServer", "Internal Server Error");
                break;

        }
        return false;
    }


    /**
     * Deletes the registration keyed by the account's stored device token for that user. Returns
     * false for a null account, an empty stored token or any ApiException.
     */
    public boolean unregister(Account account) {
        boolean response = true;
        if(account != null) {
            RegisteredUser registeredUser = buildRegisteredUser(account.getSharefileUserId(), account.getSharefileAccountId());
            if(registeredUser != null && !TextUtils.isEmpty(account.getDeviceToken())) {
                try {
                    deviceApi.deleteRegistration(account.getDeviceToken(), registeredUser);
                } catch (ApiException e) {
                    response = handleApiError(e);
                    logger.error("PushServer", "Error registering client to push notification server. Exception: " + e.getResponseBody());
                }
            } else {
                response = false;
            }
        } else {
            response = false;
        }
        return response;
    }


    /**
     * Fields shared by every registration: API version, package ID, app version and the Android
     * platform.
     */
    private Registration createBaseRegistration() {
        Registration registration = new Registration();
        registration.apIVersion(apiVersion);
        registration.setPackageId(packageName);
        registration.setApplicationVersion(appVersion);
        registration.setPlatform(Registration.PlatformEnum.ANDROID);
        return registration;
    }

    /**
     * Returns null unless the account exists, has an access token and the token is non-empty. The
     * registration lists exactly one user, built from the account's user and account IDs.
     */
    private Registration buildRegistration(Account account, String firebaseToken) {
        Registration registration = null;
        if(account != null && account.getAccessToken() != null && !TextUtils.isEmpty(firebaseToken)) {
            registration = createBaseRegistration();
            registration.setToken(firebaseToken);
            registration.setRegisteredUsers(Collections.singletonList(buildRegisteredUser(account.getSharefileUserId(),account.getSharefileAccountId())));
        }
        return registration;
    }

    /**
     * Gson turns the string map into a JSON object, so a map {a=b} becomes {"a":"b"}. The API
     * client's JSON then reads that object into the model. Returns null for a null or empty map or
     * when either step throws.
     */
    public CustomWorkflowNotification parseNotification(Map<String,String> data) {
        if(data != null && data.size() > 0) {
            Gson gson = new Gson();
            try {
                String output =  gson.toJson(data);
                return json.deserialize(output, CustomWorkflowNotification.class);
            } catch (Exception e) {
                logger.error("PushServer", " Error while parsing the new workflow template notification data");
            }
        } else {
            logger.error("PushServer", "No data in push notification");
        }
        return null;
    }

    /**
     * Return true if successfully registered, else false.
     */
    public boolean updateRegistration(Account account, String deviceToken) {
        Boolean result = false;
        if(account != null && !account.isAccountLocked()) {
            // A stored token exists, so this branch either revalidates it or swaps it for the new
            // one.
            if(!TextUtils.isEmpty(account.getDeviceToken())) {
                // An empty or unchanged new token re-sends the registration with the stored token
                // and writes nothing to the database.
                if (TextUtils.isEmpty(deviceToken) || deviceToken.equals(account.getDeviceToken())) {
                    logger.detail("PushServer", "Validating registering for push notification");
                    result = register(account, account.getDeviceToken());
                } else {
                    logger.detail("PushServer", "Re registering for push notifications");
                    // Unregister must run before setDeviceToken, because it deletes the
                    // registration keyed by the token still stored on the account. Example: with
                    // stored "A" and new "B", it deletes A, clears the token to "", registers B
                    // and stores B only if that succeeds.
                    if (unregister(account)) {
                        account.setDeviceToken("");
                    } else {
                        logger.error("PushServer", "Un registering failed for the previous device token");
                    }
                    result = register(account, deviceToken);
                    if (result) {
                        account.setDeviceToken(deviceToken);
                    } else {
                        logger.error("PushServer", "Re registering for push notifications failed due to register failure");
                    }
                    // Saved whether or not registration succeeded. After a failed register the
                    // column holds "" if the old token was removed, or the old token if unregister
                    // also failed.
                    ArrayList<String> columns = new ArrayList<>(Collections.singletonList("deviceToken"));
                    AccountProviderDao.getInstance().updateFields(account, columns);
                }
            } else {
                logger.detail("PushServer", "Registering for push notification initially");
                // There is no stored token, so the new token is registered and saved only on
                // success; an empty new token leaves the result false.
                if(!TextUtils.isEmpty(deviceToken)) {
                    result = register(account, deviceToken);
                    if (result) {
                        account.setDeviceToken(deviceToken);
                        ArrayList<String> columns = new ArrayList<>(Collections.singletonList("deviceToken"));
                        AccountProviderDao.getInstance().updateFields(account, columns);
                    } else {
                        logger.error("PushServer", "Registering for push notifications failed");
                    }
                } else {
                    logger.error("PushServer", "Not able to fetch firebase device Id ");
                }
            }
        } else {
            logger.error("PushServer", " Not able to fetch the account information for the user or the account is locked ");
        }
        return result;
    }
}
