/*
 * Checked exception that ExceptionMapper classifies as error code 130103.
 */
package com.bradarex.customworkflow.exception;

public class DBException extends Exception {
    public DBException(String message) {
        super();
    }
}
