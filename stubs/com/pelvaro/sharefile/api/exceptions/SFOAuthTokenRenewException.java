package com.pelvaro.sharefile.api.exceptions;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): an OAuth token could not be renewed.
 */
public class SFOAuthTokenRenewException extends SFSDKException {

    public SFOAuthTokenRenewException(String message) {
        super(message);
    }

    public SFOAuthTokenRenewException(Throwable cause) {
        super(cause);
    }
}
