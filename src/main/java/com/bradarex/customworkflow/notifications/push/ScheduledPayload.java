package com.bradarex.customworkflow.notifications.push;

/**
 * Push notification payload
 */
public class ScheduledPayload extends PushPayload {

    /**
     * When the notification should be delivered, as a long; units are not fixed here.
     */
    long scheduledTime;

    public long getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }
}
