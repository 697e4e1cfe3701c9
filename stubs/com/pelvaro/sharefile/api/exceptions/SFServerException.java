package com.pelvaro.sharefile.api.exceptions;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the server (here the local store) answered with an error.
 */
public class SFServerException extends SFSDKException {

    public SFServerException(String message) {
        super(message);
    }

    public SFServerException(Throwable cause) {
        super(cause);
    }
}
