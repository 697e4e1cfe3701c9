/*
 * Stores workflow settings in SharedPreferences and opens the file by name on every call. Per-user
 * values go to a file named after the current user hash, so they follow the signed-in session.
 * These are the delete and submit prompts, the push and device registration flags, the media
 * settings and the encryption-key flag. The push-deletion account details, registered device id
 * and wipe token go to one global file that all sessions share. Setters write synchronously with
 * commit and return its success flag, and getters fall back to fixed defaults when a key is
 * missing.
 */
package com.bradarex.customworkflow.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.DataDirectoryProvider;

public class WorkflowPreferences {

    public static boolean setAskBeforeDelete(Context context, boolean askBeforeDelete){
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(PrefsKey.WORKFLOW_DIALOG_BEFORE_DELETE, askBeforeDelete);
        // commit writes to disk before returning, so this blocks the caller; true means the value
        // was stored.
        return editor.commit();
    }

    public static boolean isAskBeforeDelete(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        // Defaults to true, so the delete prompt shows until the user turns it off.
        return preferences.getBoolean(PrefsKey.WORKFLOW_DIALOG_BEFORE_DELETE, true);
    }

    public static boolean setAskBeforeSubmit(Context context, boolean askBeforeSubmit){
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(PrefsKey.WORKFLOW_DIALOG_BEFORE_SUBMIT, askBeforeSubmit);
        return editor.commit();
    }

    public static boolean isAskBeforeSubmit(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);
        // Also defaults to true, so the submit prompt is shown until turned off.
        return preferences.getBoolean(PrefsKey.WORKFLOW_DIALOG_BEFORE_SUBMIT, true);
    }

    public static boolean setPushServiceRegistered(Context context, boolean pushRegistered){
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(PrefsKey.WORKFLOW_PUSH_SERVICE_REGISTERED, pushRegistered);
        return editor.commit();
    }

    public static boolean isPushServiceRegistered(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);
        // Stays false until a registration is recorded for this user.
        return preferences.getBoolean(PrefsKey.WORKFLOW_PUSH_SERVICE_REGISTERED, false);
    }

    public static boolean setDeviceRegistered(Context context, boolean deviceRegistered){
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(PrefsKey.WORKFLOW_DEVICE_REGISTERED, deviceRegistered);
        return editor.commit();
    }

    public static boolean isDeviceRegistered(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);
        // False until set, and kept per user, so a new user starts unregistered.
        return preferences.getBoolean(PrefsKey.WORKFLOW_DEVICE_REGISTERED, false);
    }

    public static boolean setAutoDownloadMediaData(Context context, String autoDownloadMediaData){
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PrefsKey.AUTO_DOWNLOAD_MEDIA_DATA, autoDownloadMediaData);
        return editor.commit();
    }

    public static String getAutoDownloadMediaData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);
        // Defaults to networkSettingOff when never set. The stored string is returned unchecked.
        return preferences.getString(PrefsKey.AUTO_DOWNLOAD_MEDIA_DATA, "networkSettingOff");
    }

    public static boolean setSubmitMediaData(Context context, String submitMediaData){
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PrefsKey.SUBMIT_MEDIA_DATA, submitMediaData);
        return editor.commit();
    }

    public static String getSubmitMediaData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);
        // Defaults to networkSettingWiFi when never set.
        return preferences.getString(PrefsKey.SUBMIT_MEDIA_DATA, "networkSettingWiFi");
    }

    public static boolean clearAll(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Clears only the current user's file. The global file with device id, wipe token and
        // deletion details is kept.
        editor.clear();
        return editor.commit();
    }

    public static boolean setPushServiceDeletionAccountDetails(Context context, String accountDetailsJSON){
        SharedPreferences preferences = context.getSharedPreferences(getGlobalPrefsName(), Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Written to the global file, so it survives clearAll and a change of user.
        editor.putString(PrefsKey.PUSH_SERVICE_DELETED_ACCOUNT_DETAILS, accountDetailsJSON);
        return editor.commit();
    }

    public static String getPushServiceDeletionAccountDetails(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getGlobalPrefsName(),
                Context.MODE_PRIVATE);
        // null when nothing was stored.
        return preferences.getString(PrefsKey.PUSH_SERVICE_DELETED_ACCOUNT_DETAILS, null);
    }

    public static boolean isEncryptionKeyGenerated(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);
        // false until setEncryptionKeyGenerated runs for this user.
        return preferences.getBoolean(PrefsKey.WORKFLOW_ENCRYPTION_KEY_GENERATED, false);
    }

    public static boolean setEncryptionKeyGenerated(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Always stores true. Only clearAll brings the flag back to false.
        editor.putBoolean(PrefsKey.WORKFLOW_ENCRYPTION_KEY_GENERATED, true);
        return editor.commit();
    }

    public static boolean setRegisteredDeviceId(Context context, String deviceId){
        SharedPreferences preferences = context.getSharedPreferences(getGlobalPrefsName(), Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Kept in the global file, so the id is shared by every user on the device.
        editor.putString(PrefsKey.REGISTERED_DEVICE_ID, deviceId);
        return editor.commit();
    }

    public static String getRegisteredDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getGlobalPrefsName(),
                Context.MODE_PRIVATE);
        return preferences.getString(PrefsKey.REGISTERED_DEVICE_ID, null);
    }

    /**
     * Saves the received wipe token in shared preference
     */
    public static boolean setWipeToken(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences(getGlobalPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Goes to the global file, so clearing a user's settings does not drop the token.
        editor.putString(PrefsKey.WORKFLOW_PREFERENCE_WIPE_TOKEN, token);
        return editor.commit();
    }

    /**
     * Provides the received remote wipe token
     */
    public static String getWipeToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getGlobalPrefsName(), Context
                .MODE_PRIVATE);
        // null when no token has been received.
        return preferences.getString(PrefsKey.WORKFLOW_PREFERENCE_WIPE_TOKEN, null);

    }

    /**
     * Resolved on every call, so values follow the current session. For example, hash "abc" gives
     * "com.pelvaro.workflows.sharedpreferences.abc". An empty hash gives the base name, which is
     * shared by every session without a hash.
     */
    private static String getPrefsName(){
        // The hash is looked up through the application context, so the caller's own context does
        // not affect the file name.
        String subscriberHash = DataDirectoryProvider.getInstance(SecureForm.getAppContext()).getUserHash();
        return TextUtils.isEmpty(subscriberHash) ? PrefsKey.WORKFLOW_DIALOG_PREFERENCES : PrefsKey
                .WORKFLOW_DIALOG_PREFERENCES + "." + subscriberHash;
    }

    private static String getGlobalPrefsName(){
        // Fixed name that does not depend on the user hash, so every session reads the same file.
        return PrefsKey.WORKFLOW_DIALOG_PREFERENCES + ".Global_Workflows";
    }


    /**
     * Keys of the stored preference values.
     */
    private interface PrefsKey {
        String WORKFLOW_DIALOG_PREFERENCES = "com.pelvaro.workflows.sharedpreferences";
        String WORKFLOW_DIALOG_BEFORE_DELETE = "askBeforeDelete";
        String WORKFLOW_DIALOG_BEFORE_SUBMIT = "askBeforeSubmit";
        String WORKFLOW_PUSH_SERVICE_REGISTERED = "pushServiceRegistered";
        String WORKFLOW_DEVICE_REGISTERED = "deviceRegistered";
        String AUTO_DOWNLOAD_MEDIA_DATA = "autoDownloadMediaData";
        String SUBMIT_MEDIA_DATA = "submitMediaData";
        String PUSH_SERVICE_DELETED_ACCOUNT_DETAILS = "pushServiceDeletionAccountDetails";
        String WORKFLOW_ENCRYPTION_KEY_GENERATED = "encryptionKeyGenerated";
        String REGISTERED_DEVICE_ID = "registeredDeviceId";
        String WORKFLOW_PREFERENCE_WIPE_TOKEN = "wipeToken";
    }
}
