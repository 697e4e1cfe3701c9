/*
 * Lists two form origins, APP and LINK, with no data attached.
 */
package com.bradarex.customworkflow.database.model;

public enum FormOrigin {
    APP,
    LINK;
}
