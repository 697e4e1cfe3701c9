/*
 * Orders an entity's encryption migration steps; the integer values are compared in queries, so
 * their order must match the step order.
 */
package com.bradarex.customworkflow.encryption;

public enum EncryptionState {
    PENDING(0),
    PREVIEW_ENCRYPTION_DONE(1),
    METADATA_GENERATED(2),
    FILE_ENCRYPTION_DONE(3),
    DECRYPTED_FILE_DELETION_DONE(4);
    private final int value;

    EncryptionState(final int newValue) {
        value = newValue;
    }

    public int getEncryptionState() { return value; }

    public String getEncryptionStateString() { return String.valueOf(value); }
}
