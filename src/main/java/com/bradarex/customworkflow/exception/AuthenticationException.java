/*
 * Checked exception that carries another throwable as its cause.
 */
package com.bradarex.customworkflow.exception;

public class AuthenticationException extends Exception {
    public AuthenticationException(Throwable e) {
        super(e);
    }
}
