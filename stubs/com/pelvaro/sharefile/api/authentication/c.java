package com.pelvaro.sharefile.api.authentication;

import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.sharefile.api.exceptions.SFInvalidStateException;
import com.pelvaro.sharefile.api.exceptions.SFJsonException;
import com.pelvaro.sharefile.api.exceptions.SFNotAuthorizedException;
import com.pelvaro.sharefile.api.exceptions.SFOAuthTokenRenewException;
import com.pelvaro.sharefile.api.exceptions.SFOtherException;
import com.pelvaro.sharefile.api.exceptions.SFServerException;
import com.pelvaro.sharefile.api.interfaces.e;
import com.pelvaro.sharefile.api.models.SFDsAuthContext;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the OAuth token service. It
 * issues tokens for the subdomain asked for, to users of {@link LocalStore}: by user name (any
 * password), by the NameID of a SAML assertion, by a sign-in code of the web sign-in page (or of
 * single sign-on), and renews them with their refresh token.
 */
public class c {
    private static final Pattern NAME_ID = Pattern.compile("<(?:\\w+:)?NameID[^>]*>([^<]+)<");

    public c() {
    }

    /** A token for a user name and password. */
    public b a(String subdomain, String apiControlPlane, String user, String password)
            throws SFNotAuthorizedException, SFJsonException, SFInvalidStateException {
        try {
            String userId = LocalStore.userIdByEmail(user);
            if (userId == null) {
                throw new SFNotAuthorizedException("Unknown user " + user);
            }
            // This stub never checks the password, so any password gives a token for a known user;
            // the real service refuses a wrong one.
            return LocalStore.issueToken(userId, subdomain, apiControlPlane, apiControlPlane, null);
        } catch (SFServerException ex) {
            throw new SFInvalidStateException(ex);
        }
    }

    /** A token for the user a (Base64) SAML assertion names. */
    public b a(String subdomain, String controlPlane, String samlToken)
            throws SFNotAuthorizedException, SFJsonException, SFInvalidStateException {
        String assertion;
        try {
            assertion = new String(Base64.getMimeDecoder().decode(samlToken), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | NullPointerException ex) {
            throw new SFJsonException(ex);
        }
        Matcher nameId = NAME_ID.matcher(assertion);
        try {
            String userId = nameId.find() ? LocalStore.userIdByEmail(nameId.group(1).trim()) : null;
            if (userId == null) {
                throw new SFNotAuthorizedException("Assertion names no known user");
            }
            return LocalStore.issueToken(userId, subdomain, controlPlane, controlPlane, null);
        } catch (SFServerException ex) {
            throw new SFInvalidStateException(ex);
        }
    }

    /** A token for the sign-in code the web sign-in page finished with. */
    public b a(com.pelvaro.sharefile.api.authentication.e signIn, String clientId, String clientSecret)
            throws SFNotAuthorizedException, SFServerException, SFOtherException {
        String userId = LocalStore.redeemCode(signIn.code);
        if (userId == null || signIn.subdomain == null) {
            throw new SFNotAuthorizedException("Sign-in code refused");
        }
        return LocalStore.issueToken(userId, signIn.subdomain, signIn.appControlPlane, signIn.apiControlPlane, null);
    }

    /** A new token for the refresh token of an old one. */
    public b a(b oldToken) throws SFOAuthTokenRenewException, SFInvalidStateException {
        if (oldToken == null) {
            throw new SFInvalidStateException("No token to renew");
        }
        return LocalStore.renew(oldToken);
    }

    /** Signs in with a single sign-on token (a sign-in code) for the customer; tells the callback. */
    public void a(SFDsAuthContext context, String clientId, e callback) {
        try {
            String userId = LocalStore.redeemCode(context.getDsAuthToken());
            if (userId == null || context.getCitrixCloudContext() == null) {
                throw new SFNotAuthorizedException("Sign-on token refused");
            }
            String customer = context.getCitrixCloudContext().getCustomerId();
            callback.a(LocalStore.issueToken(userId, customer, "bradarex.com", "bradarex.com", null));
        } catch (SFServerException | SFNotAuthorizedException ex) {
            callback.a(ex);
        }
    }
}
