package com.pelvaro.sharefile.api.authentication;

import java.net.URI;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the result of the web sign-in
 * page, read from the URL it finished on (query parameters code, subdomain, apicp, appcp; the
 * control planes default to the host's domain).
 */
public class e {
    final String code;
    final String subdomain;
    final String apiControlPlane;
    final String appControlPlane;

    private e(String code, String subdomain, String apiControlPlane, String appControlPlane) {
        this.code = code;
        this.subdomain = subdomain;
        this.apiControlPlane = apiControlPlane;
        this.appControlPlane = appControlPlane;
    }

    /** Reads the sign-in result from the URL the sign-in page finished on. */
    public static e a(String finishUrl) {
        String code = null;
        String subdomain = null;
        String apiCp = null;
        String appCp = null;
        String hostDomain = null;
        try {
            URI uri = URI.create(finishUrl);
            String host = uri.getHost();
            if (host != null && host.indexOf('.') > 0) {
                subdomain = host.substring(0, host.indexOf('.'));
                hostDomain = host.substring(host.indexOf('.') + 1);
            }
            String query = uri.getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq <= 0) {
                        continue;
                    }
                    String name = pair.substring(0, eq);
                    String value = java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    if ("code".equals(name)) {
                        code = value;
                    } else if ("subdomain".equals(name)) {
                        subdomain = value;
                    } else if ("apicp".equals(name)) {
                        apiCp = value;
                    } else if ("appcp".equals(name)) {
                        appCp = value;
                    }
                }
            }
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ex) {
            // not a URL: no code, so the token request is refused
        }
        return new e(code, subdomain, apiCp != null ? apiCp : hostDomain, appCp != null ? appCp : hostDomain);
    }
}
