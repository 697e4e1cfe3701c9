package com.bradarex.customworkflow.backend;

/**
 * Holds the two results of an account check: whether the account is usable and whether the server
 * verified it; both false until set.
 */
public class StepFlags {

    private Boolean accountValid = false;
    private Boolean serverVerified = false;

    public Boolean isAccountValid() {
        return accountValid;
    }

    public Boolean isServerVerified() {
        return serverVerified;
    }

    public void setAccountValid(Boolean accountValid) {
        this.accountValid = accountValid;
    }

    public void setServerVerified(Boolean serverVerified) {
        this.serverVerified = serverVerified;
    }
}
