package com.bradarex.customworkflow.config;

/** Various Policy names used in the app **/
public enum PolicyName {
    /**
     * These constants are read by name(), so renaming one changes the policy key that gets looked
     * up.
     */
    AcceptAllSSLCerts, EnableGoogleAnalytics, ConnectionSecurityLevel, enableCrashTelemetry, DisableLocation,
    DisableMicrophone, DisableCamera, DisableGallery, AnalyticsDetail
}
