package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.entities.a;
import com.pelvaro.sharefile.api.entities.e;
import com.pelvaro.sharefile.api.exceptions.SFInvalidStateException;
import com.pelvaro.sharefile.api.exceptions.SFOAuthTokenRenewException;
import com.pelvaro.sharefile.api.exceptions.SFOtherException;
import com.pelvaro.sharefile.api.exceptions.SFServerException;
import com.pelvaro.sharefile.api.https.h;
import com.pelvaro.sharefile.api.interfaces.g;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFUploadRequestParams;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the API client of one session,
 * working against {@link LocalStore}. An expired access token is renewed with the refresh token
 * before a request runs; the listener given to {@link m} hears of the renewal or its failure.
 */
public class b implements g {
    private com.pelvaro.sharefile.api.authentication.b token;

    public b(com.pelvaro.sharefile.api.authentication.b token) throws SFInvalidStateException {
        if (token == null) {
            throw new SFInvalidStateException("No OAuth token");
        }
        this.token = token;
    }

    /** The session's current token. */
    public synchronized com.pelvaro.sharefile.api.authentication.b token() {
        return token;
    }

    /** The base of the session's API URLs, https://subdomain.apicontrolplane/sf/v3/. */
    public synchronized String base() {
        return "https://" + token.g() + "." + token.f() + "/sf/v3/";
    }

    /** Renews an expired access token; fails when the renewal is refused. */
    public void authorize() throws SFServerException, SFOAuthTokenRenewException {
        com.pelvaro.sharefile.api.authentication.b renewed;
        synchronized (this) {
            if (!LocalStore.isExpired(token.b())) {
                return;
            }
            try {
                renewed = LocalStore.renew(token);
            } catch (SFOAuthTokenRenewException ex) {
                m.renewFailed(this, ex);
                throw ex;
            }
            token = renewed;
        }
        m.tokenRenewed(this, renewed);
    }

    @Override
    public com.pelvaro.sharefile.api.https.e a(SFFile file, OutputStream out, h.a listener) throws SFOtherException {
        if (file == null || out == null) {
            throw new SFOtherException("Nothing to download");
        }
        return new com.pelvaro.sharefile.api.https.e(this, file, out, listener);
    }

    @Override
    public com.pelvaro.sharefile.api.https.upload.f a(SFUploadRequestParams params, InputStream in,
            com.pelvaro.sharefile.api.https.upload.f.a listener) throws SFInvalidStateException {
        if (params == null || params.geturl() == null || in == null) {
            throw new SFInvalidStateException("Upload needs a folder URL and a stream");
        }
        return new com.pelvaro.sharefile.api.https.upload.f(this, params, in, listener);
    }

    @Override
    public synchronized String e() {
        return token.g() + "." + token.f();
    }

    @Override
    public a f() {
        return new a(this);
    }

    @Override
    public e h() {
        return new e(this);
    }
}
