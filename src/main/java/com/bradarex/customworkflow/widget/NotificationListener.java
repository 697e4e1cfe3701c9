package com.bradarex.customworkflow.widget;

/**
 * NotificationListener receives events of an in-app notification.
 */
public interface NotificationListener {

    /**
     * When the notification has been dismissed from the bottom of the screen
     */
    public void onDismiss();

}
