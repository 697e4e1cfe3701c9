package com.bradarex.customworkflow.controller;

/**
 * Callback for network connection state changes
 */
public interface ActivationListener {
    /**
     * @param networkType one of the possible network types
     */
    void onActivated(int networkType);

    /**
     * @param networkType one of the possible network types
     */
    void onDeactivated(int networkType);
}
