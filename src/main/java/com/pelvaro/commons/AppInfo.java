package com.pelvaro.commons;

/**
 * Application facts the libraries report (the version), supplied by the app through a
 * {@link VersionProvider}.
 */
public final class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    /**
     * volatile so a provider set on one thread is seen by getVersion on others without locking.
     */
    private volatile VersionProvider versionProvider;

    /** Supplies the application's version string. */
    public interface VersionProvider {
        String getVersion();
    }

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public void setVersionProvider(VersionProvider versionProvider) {
        this.versionProvider = versionProvider;
    }

    /** The app's version, or an empty string before the app sets a provider. */
    public static String getVersion() {
        // Read once into a local so a concurrent change between the null check and the call cannot
        // lead to a null dereference.
        VersionProvider provider = INSTANCE.versionProvider;
        String version = provider != null ? provider.getVersion() : null;
        // A provider that returns null also yields "".
        return version != null ? version : "";
    }
}
