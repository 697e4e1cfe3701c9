package com.pelvaro.sharefile.api.authentication;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): an OAuth token of one session,
 * with the control planes and subdomain it was issued for.
 */
public class b {
    private final String accessToken;
    private final String refreshToken;
    private final String tokenType;
    private final String appControlPlane;
    private final String apiControlPlane;
    private final String subdomain;
    private final long expiresIn;

    public b(String accessToken, String refreshToken, String tokenType, String appControlPlane,
             String apiControlPlane, String subdomain, long expiresIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
        this.appControlPlane = appControlPlane;
        this.apiControlPlane = apiControlPlane;
        this.subdomain = subdomain;
        this.expiresIn = expiresIn;
    }

    /** The access token. */
    public String b() {
        return accessToken;
    }

    /** The refresh token. */
    public String c() {
        return refreshToken;
    }

    /** The token type. */
    public String d() {
        return tokenType;
    }

    /** The app control plane. */
    public String e() {
        return appControlPlane;
    }

    /** The API control plane. */
    public String f() {
        return apiControlPlane;
    }

    /** The subdomain. */
    public String g() {
        return subdomain;
    }
}
