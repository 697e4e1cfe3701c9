/*
 * Submission progress; NONE to FOUR count finished steps and match the numbers FormSubmitTask
 * returns.
 */
package com.bradarex.customworkflow.backend;

public enum SubmitState {

    NONE(0),
    ONE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    DO_NOT_SUBMIT(5),
    DISABLED(6);

    private final int value;

    private SubmitState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
