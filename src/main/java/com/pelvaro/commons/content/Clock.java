/*
 * Supplies wall-clock time in milliseconds; subclasses can override now().
 */
package com.pelvaro.commons.content;

public class Clock {

    public static final Clock INSTANCE = new Clock();

    protected Clock() {
    }

    public long now() {
        return System.currentTimeMillis();
    }
}
