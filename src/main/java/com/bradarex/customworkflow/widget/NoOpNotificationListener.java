package com.bradarex.customworkflow.widget;

/**
 * NoOpNotificationListener is a listener where every callback is handled by doing
 * absolutely nothing, helping to avoid null guards in clients
 */
public class NoOpNotificationListener implements NotificationListener {

    /**
     * When the notification has been dismissed from the bottom of the screen
     */
    @Override
    public void onDismiss() {
        //nothing
    }
}
