/*
 * Checked exception with no members; ExceptionMapper classifies it as error code 130120.
 */
package com.bradarex.customworkflow.exception;

public class InvalidConfigException extends Exception {

}
