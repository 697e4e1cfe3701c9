package com.pelvaro.sharefile.api.constants;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the API domain of a region. The
 * app passes the account's API control plane, which already is that domain.
 */
public final class DomainConstants {
    private DomainConstants() {
    }

    public static String getDomain(String region) {
        return region == null || region.isEmpty() ? "bradarex.com" : region;
    }
}
