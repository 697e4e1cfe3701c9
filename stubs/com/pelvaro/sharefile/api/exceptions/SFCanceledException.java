package com.pelvaro.sharefile.api.exceptions;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): a transfer was cancelled.
 */
public class SFCanceledException extends SFSDKException {

    public SFCanceledException(String message) {
        super(message);
    }

    public SFCanceledException(Throwable cause) {
        super(cause);
    }
}
