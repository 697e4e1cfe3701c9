package com.pelvaro.sharefile.api.exceptions;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): any other failure (I/O while transferring).
 */
public class SFOtherException extends SFSDKException {

    public SFOtherException(String message) {
        super(message);
    }

    public SFOtherException(Throwable cause) {
        super(cause);
    }
}
