package com.bradarex.customworkflow.activity.login;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Sign-in settings of one ShareFile environment: its domain, base URL and OAuth client.
 */
public class DomainConfig {

    /**
     * Server environments the login screen can switch between. toString() stays the constant's
     * name, since the login screen lists them by toString() and reads them back with valueOf().
     */
    public enum Environment {
        /**
         * The dot in the suffix check keeps "acme.sharefilestaging.example" from matching
         * PRODUCTION, because it does not end in ".sharefile.example".
         */
        PRODUCTION("sharefile.example"),
        STAGING("sharefilestaging.example"),
        TEST("sharefiletest.example");

        private final String domain;

        Environment(String domain) {
            this.domain = domain;
        }

        public String getDomain() {
            return domain;
        }
    }

    private static final String CLIENT_ID = "workflows-android";
    private static final String CLIENT_SECRET = "workflows-android-secret";

    private final Environment environment;

    public DomainConfig(Environment environment) {
        // A null environment falls back to PRODUCTION.
        this.environment = environment != null ? environment : Environment.PRODUCTION;
    }

    /**
     * @param sharefileHost a host or URL of the environment, e.g. "acme.sharefile.example"
     */
    public DomainConfig(String sharefileHost) {
        this(environmentForHost(sharefileHost));
    }

    /**
     * The environment whose domain the host of the given URL (or bare host) equals or ends in;
     * PRODUCTION when none matches.
     */
    public static Environment environmentForHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A bare host gets a scheme so that Uri can parse it. For example,
            // "acme.sharefile.example/x" gives host "acme.sharefile.example", while without a
            // scheme getHost() returns null.
            String host = Uri.parse(url.contains("://") ? url : "https://" + url).getHost();
            if (host != null) {
                // Host names are case-insensitive, so "ACME.ShareFile.example" matches as well.
                host = host.toLowerCase();
                for (Environment env : Environment.values()) {
                    if (host.equals(env.getDomain()) || host.endsWith("." + env.getDomain())) {
                        return env;
                    }
                }
            }
        }
        return Environment.PRODUCTION;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public String getDomain() {
        return environment.getDomain();
    }

    public String getClientId() {
        return CLIENT_ID;
    }

    public String getClientSecret() {
        return CLIENT_SECRET;
    }

    public String getBaseUrl() {
        return "https://secure." + getDomain();
    }
}
