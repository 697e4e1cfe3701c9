/*
 * Two authorization states, UNAUTHORIZED and NORMAL, with no other members.
 */
package com.bradarex.customworkflow.backend;

public enum AuthState {
    UNAUTHORIZED,
    NORMAL,
}
