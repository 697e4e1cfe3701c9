package com.pelvaro.sharefile.api.internal;

import com.pelvaro.sharefile.api.exceptions.SFSDKException;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the client of the internal API
 * (device registration), built from a session's OAuth token.
 */
public class a extends com.pelvaro.sharefile.api.b {

    public a(com.pelvaro.sharefile.api.authentication.b token) throws SFSDKException {
        super(token);
    }
}
