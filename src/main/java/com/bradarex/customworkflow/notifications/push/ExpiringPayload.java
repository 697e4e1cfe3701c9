/*
 * Push payload that adds a long expiry value to the string value it inherits.
 */
package com.bradarex.customworkflow.notifications.push;

public class ExpiringPayload extends PushPayload{
    long expiry;

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }
}
