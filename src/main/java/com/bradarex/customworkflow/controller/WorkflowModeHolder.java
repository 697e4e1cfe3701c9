/*
 * Keeps one process-wide AuthState, starting as NORMAL, behind a shared instance that is created
 * lazily.
 */
package com.bradarex.customworkflow.controller;

import com.bradarex.customworkflow.backend.AuthState;

public class WorkflowModeHolder {
    private static WorkflowModeHolder instance = null;
    private static final Object LOCK = new Object();

    /**
     * volatile so that a mode set on one thread is seen by readers on other threads.
     */
    private volatile AuthState mode;

    public static WorkflowModeHolder getInstance() {
        // Double lock for thread safety.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new WorkflowModeHolder();
                }
            }
        }
        return instance;
    }

    public WorkflowModeHolder() {
        mode = AuthState.NORMAL;
    }

    public AuthState getMode() {
        return mode;
    }

    public void setMode(AuthState mode) {
        this.mode = mode;
    }
}
