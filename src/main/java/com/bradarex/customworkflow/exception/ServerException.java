/*
 * Checked exception wrapping a cause; ExceptionMapper classifies it by that chain.
 */
package com.bradarex.customworkflow.exception;

public class ServerException extends Exception {
    public ServerException(Throwable e) {
        super(e);
    }
}
