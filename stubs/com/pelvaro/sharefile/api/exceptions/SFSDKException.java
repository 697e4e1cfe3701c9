package com.pelvaro.sharefile.api.exceptions;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): base of every SDK error.
 */
public class SFSDKException extends Exception {

    public SFSDKException(String message) {
        super(message);
    }

    public SFSDKException(Throwable cause) {
        super(cause);
    }
}
