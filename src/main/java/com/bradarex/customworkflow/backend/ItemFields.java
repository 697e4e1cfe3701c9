package com.bradarex.customworkflow.backend;

/**
 * Names of ShareFile item fields used in OData $select options.
 */
public final class ItemFields {
    /** The content hash of a file item. */
    public static final String HASH = "Hash";

    /**
     * Holds constants only and is never instantiated.
     */
    private ItemFields() {
    }
}
