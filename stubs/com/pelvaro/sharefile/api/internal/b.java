package com.pelvaro.sharefile.api.internal;

import com.pelvaro.sharefile.api.exceptions.SFInvalidStateException;
import com.pelvaro.sharefile.api.exceptions.SFNotAuthorizedException;
import com.pelvaro.sharefile.api.exceptions.SFOAuthTokenRenewException;
import com.pelvaro.sharefile.api.exceptions.SFOtherException;
import com.pelvaro.sharefile.api.exceptions.SFServerException;
import com.pelvaro.sharefile.api.interfaces.l;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the client of the device service
 * of a region (host prefix + root domain), which needs no sign-in.
 */
public class b {
    private final String host;

    public b(String prefix, String rootDomain) {
        this.host = prefix + rootDomain;
    }

    /** The URL of a device (a full URL is taken as it is). */
    public URI a(String device) throws URISyntaxException {
        if (device != null && device.contains("://")) {
            return new URI(device);
        }
        return new URI("https://" + host + "/sf/v3/Devices(" + device + ")");
    }

    /** The devices entity. */
    public com.pelvaro.sharefile.api.internal.entities.a j() {
        return new com.pelvaro.sharefile.api.internal.entities.a();
    }

    /** Runs a request. */
    public <T> T a(l<T> request) throws SFInvalidStateException, SFServerException, SFNotAuthorizedException,
            SFOAuthTokenRenewException, SFOtherException {
        return request.j();
    }
}
