/*
 * Extends the shared network monitor so that, after its own handling, each connect or disconnect
 * event is forwarded to every registered ActivationListener with the same network type. One
 * process-wide instance is built lazily from the application context, with the class name as wake
 * lock tag. The public constructor exists so tests can build their own instance.
 */
package com.bradarex.customworkflow.controller;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.pelvaro.commons.net.NetworkMonitor;
import com.bradarex.customworkflow.SecureForm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class that keeps track of current network connection status.
 */
public class ConnectionMonitor extends NetworkMonitor{
    private final Collection<ActivationListener> listeners = new ArrayList<>();

    private static ConnectionMonitor instance;
    private static final Object LOCK = new Object();

    @VisibleForTesting
    public ConnectionMonitor(Context context, String wakeLockTag) {
        super(context, wakeLockTag);
    }

    public static ConnectionMonitor getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ConnectionMonitor(SecureForm.getAppContext(), ConnectionMonitor.class.getName());
                }
            }
        }

        return instance;
    }

    @Override
    public void onDisconnected(int type) {
        // Base handling runs first, then each listener is told in registration order.
        super.onDisconnected(type);
        for (ActivationListener listener : listeners) {
            listener.onDeactivated(type);
        }
    }

    @Override
    public void onConnected(int type) {
        super.onConnected(type);
        for (ActivationListener listener : listeners) {
            listener.onActivated(type);
        }
    }

    public boolean isNetworkAvailable() {
        return isOnline();
    }

    public void addListener(ActivationListener listener) {
        // Listeners are kept in a list, so adding the same listener twice makes it hear each event
        // twice.
        listeners.add(listener);
    }

    public void removeListener(ActivationListener listener) {
        // Collection.remove drops only one occurrence, so a listener added twice is still
        // registered once.
        listeners.remove(listener);
    }
}
