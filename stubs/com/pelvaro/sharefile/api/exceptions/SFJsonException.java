package com.pelvaro.sharefile.api.exceptions;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): a response could not be parsed.
 */
public class SFJsonException extends SFSDKException {

    public SFJsonException(String message) {
        super(message);
    }

    public SFJsonException(Throwable cause) {
        super(cause);
    }
}
