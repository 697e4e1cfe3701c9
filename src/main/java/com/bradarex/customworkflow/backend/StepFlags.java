package com.bradarex.customworkflow.backend;

/**
 * Holds two Boolean flags, both false until set.
 */
public class StepFlags {

    private Boolean flagOne = false;
    private Boolean flagTwo = false;

    public Boolean getFlagOne() {
        return flagOne;
    }

    public Boolean getFlagTwo() {
        return flagTwo;
    }

    public void setFlagOne(Boolean flagOne) {
        this.flagOne = flagOne;
    }

    public void setFlagTwo(Boolean flagTwo) {
        this.flagTwo = flagTwo;
    }
}
