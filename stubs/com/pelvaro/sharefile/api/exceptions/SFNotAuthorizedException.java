package com.pelvaro.sharefile.api.exceptions;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the access token or credentials were refused.
 */
public class SFNotAuthorizedException extends SFSDKException {

    public SFNotAuthorizedException(String message) {
        super(message);
    }

    public SFNotAuthorizedException(Throwable cause) {
        super(cause);
    }
}
