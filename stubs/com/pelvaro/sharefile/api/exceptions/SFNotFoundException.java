package com.pelvaro.sharefile.api.exceptions;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the requested item, user or device does not exist.
 */
public class SFNotFoundException extends SFServerException {

    public SFNotFoundException(String message) {
        super(message);
    }

    public SFNotFoundException(Throwable cause) {
        super(cause);
    }
}
