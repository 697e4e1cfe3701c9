package com.pelvaro.sharefile.api.exceptions;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): a required request parameter is missing.
 */
public class InvalidOrMissingParameterException extends SFSDKException {

    public InvalidOrMissingParameterException(String message) {
        super(message);
    }

    public InvalidOrMissingParameterException(Throwable cause) {
        super(cause);
    }
}
