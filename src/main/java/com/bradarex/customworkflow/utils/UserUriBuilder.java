/*
 * Builds the REST URI for one user from a subdomain, a region-resolved domain and a user id.
 */
package com.bradarex.customworkflow.utils;

import com.pelvaro.sharefile.api.constants.DomainConstants;

import java.net.URI;
import java.net.URISyntaxException;

public class UserUriBuilder {
    private static String entitySetName = "Items";

    //builds User uri in the form: "https://subdomain.domain/sf/v3/Users(userId)"
    public static URI buildUserUri(String subDomain, String region, String userId) throws URISyntaxException{

        // Values are inserted unescaped, so characters illegal in a URI make the constructor throw
        // URISyntaxException.
        String userUriString = String.format ("https://%s.%s/sf/v3/Users(%s)", subDomain, DomainConstants.getDomain(region), userId);
        return new URI(userUriString);
    }
}
