package com.pelvaro.sharefile.api.exceptions;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the client or request is not in a usable state.
 */
public class SFInvalidStateException extends SFSDKException {

    public SFInvalidStateException(String message) {
        super(message);
    }

    public SFInvalidStateException(Throwable cause) {
        super(cause);
    }
}
