/*
 * Caches device-management policy values in static fields, which are read from the SDK's policy
 * store the first time loadPolicies runs in the process. Every query method calls loadPolicies
 * first, so callers need no set-up step: the first query does the load and later ones read the
 * cached fields. When the app is not wrapped, no policy is read, the fields keep their initial
 * defaults, the disable queries return false and analytics counts as enabled.
 * registerPolicyChangeListener subscribes a handler that rewrites only the SSL and
 * connection-security fields when those two policies change at runtime.
 */
package com.bradarex.customworkflow.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.mdx.sdk.MDXPolicy;
import com.pelvaro.mdx.sdk.MDXProvider;
import com.pelvaro.worx.sdk.MDXPolicies;
import com.google.common.base.Strings;
import com.bradarex.customworkflow.SecureForm;

import java.util.Arrays;

/**
 * MDX SDK policies, loaded once and cached.
 */
public class MdxPolicyConfig {

    private static final Logger logger = Logger.forClass(MdxPolicyConfig.class);
    private static boolean wrapped = false;
    private static boolean acceptAllSSLCerts = false;
    private static boolean googleAnalyticsEnabled = false;
    /**
     * Default used when the app is not wrapped; a wrapped load replaces it with whatever string
     * the policy returns.
     */
    private static String connectionSecurityLevel = "TLS";
    /**
     * Default detail level; loadPolicies also falls back to this value when the policy string is
     * null or empty.
     */
    private static String analyticsDetail = "AnalyticsDetailComplete";
    /**
     * Set in the finally block, so it becomes true even when reading throws; after that no call
     * reads the policies again, and fields not yet assigned keep their defaults.
     */
    private static boolean policyLoaded = false;
    private static boolean crashTelemetryEnabled = true;
    private static boolean microphoneDisabled = false;
    private static boolean locationDisabled = false;
    private static boolean cameraDisabled = false;
    private static boolean galleryDisabled = false;


    /**
     * Load the policies from the configuration, once available the policies are cached so only
     * the first call accesses the policies.
     */
    public synchronized static boolean loadPolicies(Context context) {

        // The method is synchronized on the class, so two first callers cannot both run the load;
        // the second one sees policyLoaded already true.
        if (!policyLoaded) {

            // A null context falls back to the application context from SecureForm.
            if (context == null) {
                context = SecureForm.getAppContext();
            }

            try {
                // Only a wrapped app reads any policy value; otherwise only this flag is updated.
                wrapped = MDXProvider.isThisAppWrapped(context);
                if (wrapped) {
                    MDXPolicy policy = new MDXPolicy(context);

                    logger.secureHigh("Forms", "Policies xml =" + MDXProvider.getPoliciesXML(context));

                    // Each key is the PolicyName constant's name(), so renaming an enum constant
                    // changes the policy key that is read.
                    acceptAllSSLCerts = policy.getBoolean(PolicyName.AcceptAllSSLCerts.name());
                    googleAnalyticsEnabled = policy.getBoolean(PolicyName.EnableGoogleAnalytics.name());
                    connectionSecurityLevel = policy.getString(PolicyName.ConnectionSecurityLevel.name());
                    crashTelemetryEnabled = policy.getBoolean(PolicyName.enableCrashTelemetry.name());
                    locationDisabled = policy.getBoolean(PolicyName.DisableLocation.name());
                    microphoneDisabled = policy.getBoolean(PolicyName.DisableMicrophone.name());
                    cameraDisabled = policy.getBoolean(PolicyName.DisableCamera.name());
                    galleryDisabled = policy.getBoolean(PolicyName.DisableGallery.name());

                    String detail = policy.getString(PolicyName.AnalyticsDetail.name());
                    // A non-empty value is trimmed, so " AnalyticsDetail_Disabled_ " is stored as
                    // "AnalyticsDetail_Disabled_" and then matches the check in
                    // isGoogleAnalyticsEnabled.
                    analyticsDetail = (Strings.isNullOrEmpty(detail)) ? "AnalyticsDetailComplete" : detail.trim();
                }
            }catch (SecurityException e) {
                // Only SecurityException is caught; any other exception propagates to the caller,
                // though the finally block still marks the policies as loaded.
                logger.error("Forms", "Error in updating configuration: " + e.getMessage());
            } finally {
                policyLoaded = true;
            }
        }

        // Whenever this returns normally the flag is true, so the result is true on every call.
        return policyLoaded;
    }

    /**
     * This returns whether this app is the MDX wrapped version.
     */
    public static boolean isAppWrapped(Context context) {
        // The first query of any kind triggers the load, so wrapped is valid before it is
        // returned.
        MdxPolicyConfig.loadPolicies(context);
        return wrapped;
    }

    /**
     * This returns whether the location policy is disabled
     */
    public static boolean isLocationDisabled(Context context) {
        boolean result = false;
        // The second loadPolicies call returns at once, because isAppWrapped has already loaded.
        if (isAppWrapped(context)) {
            MdxPolicyConfig.loadPolicies(context);
            result = locationDisabled;
        }
        return result;
    }


    /**
     * This returns whether analytics are enabled, i.e. the analytics detail policy is not disabled
     */
    public static boolean isGoogleAnalyticsEnabled(Context context) {
        boolean enabled = true;
        if (isAppWrapped(context)) {
            MdxPolicyConfig.loadPolicies(context);
            // The result depends only on the detail string, compared case-insensitively; any other
            // value, including the default, leaves analytics enabled.
            if ("AnalyticsDetail_Disabled_".equalsIgnoreCase(analyticsDetail)) {
                enabled = false;
            }
        }

        return enabled;
    }

    public static boolean isMicrophoneDisabled(Context context){
        boolean result = false;
        if(isAppWrapped(context)){
            MdxPolicyConfig.loadPolicies(context);
            result = microphoneDisabled;
        }

        return result;
    }

    public static boolean isCameraDisabled(Context context){
        boolean result = false;
        if(isAppWrapped(context)){
            MdxPolicyConfig.loadPolicies(context);
            result = cameraDisabled;
        }

        return result;
    }

    public static boolean isGalleryDisabled(Context context){
        boolean result = false;
        if(isAppWrapped(context)){
            MdxPolicyConfig.loadPolicies(context);
            result = galleryDisabled;
        }

        return result;
    }

    /**
     * Returns a fixed constant; it is not read from any policy.
     */
    public static String getFeedbackEmail() {
        return "android.feedback@support.example";
    }

    /**
     * Checks if MDX crash telemetry service is enabled
     */
    public static boolean isCrashTelemetryEnabled(Context context) {
        // Not gated on wrapping, so an unwrapped app gets the default of true.
        MdxPolicyConfig.loadPolicies(context);
        return crashTelemetryEnabled;
    }

    /********************************************************************************************
     *
     * Update policy values so the class always returns the latest values
     *
     *******************************************************************************************/
    private synchronized static void setAcceptAllSSLCerts(boolean acceptAll) {
        // Synchronized on the same class lock as loadPolicies, so a runtime change cannot
        // interleave with the initial load.
        acceptAllSSLCerts = acceptAll;
    }

    public synchronized static void setConnectionSecurityLevel(String connectionSecurityLevel) {
        // Stores the value as given, including null, which the change handler can pass through.
        MdxPolicyConfig.connectionSecurityLevel = connectionSecurityLevel;
    }

    /********************************************************************************************
     *
     * Policy setup for updating when the policy is changed
     *
     *******************************************************************************************/
    public static void registerPolicyChangeListener(Context context) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the main thread; both subscriptions share this one
        // messenger.
        Messenger messenger = new Messenger(new PolicyChangeHandler());
        MDXPolicies.setPolicyChangeMessenger(context, PolicyName.AcceptAllSSLCerts.name(), messenger);
        MDXPolicies.setPolicyChangeMessenger(context, PolicyName.ConnectionSecurityLevel.name(), messenger);
    }

    public static class PolicyChangeHandler extends Handler {
        /**
         * Single-element name lists that handleMessage uses to route a changed policy to the
         * matching apply method.
         */
        private final String[] acceptAllSSLPolicyNames = {PolicyName.AcceptAllSSLCerts.name()};
        private final String[] connectionSecurityPolicyNames = {PolicyName.ConnectionSecurityLevel.name()};

        @Override
        public void handleMessage(final Message message) {

            // The SDK sends the policy name and its old and new values as strings in the message
            // bundle.
            final Bundle data = message.getData();
            if (data != null) {
                String policyName = data.getString("policyName");    // name of the policy that is changed
                String oldValue = data.getString("oldValue");       // old value of the policy
                String newValue = data.getString("newValue");       // new value of the policy

                logger.info("Forms", "Policy changed " + policyName + " from " + oldValue + " to " + newValue);

                // Changes are dropped while the application context is null.
                if (SecureForm.getAppContext() != null) {
                    if (Arrays.asList(acceptAllSSLPolicyNames).contains(policyName)) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case; null
                        // or any other text gives false.
                        applyAcceptAllSSLCerts(policyName, Boolean.parseBoolean(newValue));
                    } else if (Arrays.asList(connectionSecurityPolicyNames).contains(policyName)) {
                        // newValue may be null and is stored as is.
                        applyConnectionSecurityLevel(policyName, newValue);
                    } else {
                        // Other policy names go to the base Handler, whose default handleMessage
                        // does nothing.
                        super.handleMessage(message);
                    }
                }
            }
        }

        private void applyAcceptAllSSLCerts(String policyName, boolean value) {
            // Checks the name again, so this apply method only ever sets its own policy.
            if (PolicyName.AcceptAllSSLCerts.name().equals(policyName)) {
                setAcceptAllSSLCerts(value);
            }
        }

        private void applyConnectionSecurityLevel(String policyName, String value) {
            if (PolicyName.ConnectionSecurityLevel.name().equals(policyName)) {
                setConnectionSecurityLevel(value);
            }
        }
    }

}
