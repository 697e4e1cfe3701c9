package com.bradarex.customworkflow.notifications.push;

/**
 * Base class for push notification payloads
 */
public class PushPayload {

    /**
     * Package-private so subclasses and same-package parsers can set it directly.
     */
    String value;
    //expiry is defined in subclass of this class


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
