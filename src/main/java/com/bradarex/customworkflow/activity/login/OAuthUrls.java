package com.bradarex.customworkflow.activity.login;

import android.net.Uri;

/**
 * Builds the URLs of the ShareFile OAuth web sign-in: the authorize page the login screen opens,
 * and the base of the finish ("oauthcomplete") URL the page redirects to with its code.
 */
public final class OAuthUrls {

    private OAuthUrls() {
    }

    /**
     * @param domain environment domain, e.g. "sharefile.example"
     * @return the OAuth base URL of that domain, without a trailing slash
     */
    public static String buildOAuthUrl(String domain) {
        return "https://secure." + domain + "/oauth";
    }

    /**
     * @param config    environment and client to sign in with
     * @param subdomain account subdomain to preselect, or null to let the user type it
     * @param state     opaque state echoed back to the finish URL, or null
     * @return the authorize URL that starts the web sign-in
     */
    public static String buildAuthorizeUrl(DomainConfig config, String subdomain, String state) {
        // appendQueryParameter percent-encodes each value, so redirect_uri is sent encoded.
        Uri.Builder builder = Uri.parse(buildOAuthUrl(config.getDomain()) + "/authorize.aspx").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", config.getClientId())
                .appendQueryParameter("redirect_uri", buildOAuthUrl(config.getDomain()) + "/oauthcomplete.aspx");
        // Null parameters are left out entirely rather than sent empty.
        if (subdomain != null) {
            builder.appendQueryParameter("subdomain", subdomain);
        }
        if (state != null) {
            builder.appendQueryParameter("state", state);
        }
        return builder.build().toString();
    }
}
