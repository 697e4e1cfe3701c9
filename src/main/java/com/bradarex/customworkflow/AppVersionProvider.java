package com.bradarex.customworkflow;

import com.pelvaro.commons.AppInfo;

/**
 * Provider for the application version string
 */
public class AppVersionProvider implements AppInfo.VersionProvider {

    @Override
    public String getVersion() {
        // Delegates to SecureForm, so this works only once SecureForm.onCreate has stored the app
        // context.
        return SecureForm.getVersionString();
    }
}
