package com.pelvaro.sharefile.api.exceptions;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the server (here the local store folder) cannot be reached.
 */
public class SFConnectionException extends SFServerException {

    public SFConnectionException(String message) {
        super(message);
    }

    public SFConnectionException(Throwable cause) {
        super(cause);
    }
}
