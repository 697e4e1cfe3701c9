/*
 * Listens for connectivity-change broadcasts and turns each one into an onConnected or
 * onDisconnected call for subclasses. The receiver registers itself in the constructor. The
 * network type passed to the hooks comes from the active network at the time the broadcast is
 * handled, or is -1 when there is no active network. A CONNECTED event also wakes every thread
 * waiting on the private lock object before onConnected runs. isOnline checks only whether any
 * active network exists.
 */
package com.pelvaro.commons.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.pelvaro.commons.logger.Logger;

public class NetworkMonitor extends BroadcastReceiver {
    private static final Logger LOG = Logger.forClass(NetworkMonitor.class);
    private final ConnectivityManager connectivityManager;
    private final PowerManager.WakeLock wakeLock;

    private final Object lock = new Object();

    private boolean connected = false;
    private boolean firstEvent = true;
    protected final Context context;
    private final String wakeLockTag;

    public NetworkMonitor(Context context, String wakeLockTag) {

        this.context = context;
        this.wakeLockTag = wakeLockTag;

        connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);

        // CONNECTIVITY_ACTION is a sticky broadcast, so the last one can be delivered shortly
        // after registering, giving an initial callback.
        this.context.registerReceiver(this, new IntentFilter(
            ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void onConnected(int networkType) {

    }

    public void onDisconnected(int networkType) {
    };

    @Override
    public void onReceive(final Context context, final Intent intent) {

        String action = intent.getAction();
        // Broadcasts that carry no extras are ignored.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && intent.getExtras() != null) {

            int networkType = -1;

            // The intent's extras are not read; the state comes from the current active network,
            // so two quick broadcasts can both report the newer state.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                onDisconnected(networkType);
                return;
            } else {
                networkType = networkInfo.getType();
            }

            // Other states, such as CONNECTING or SUSPENDED, produce no callback.
            NetworkInfo.State state = networkInfo.getState();

            if (state == NetworkInfo.State.CONNECTED) {
                synchronized (lock) {
                    // notifyAll must be called while holding the object's monitor, otherwise it
                    // throws IllegalMonitorStateException.
                    lock.notifyAll();
                }
                onConnected(networkType);
            } else if (state == NetworkInfo.State.DISCONNECTED) {
                onDisconnected(networkType);
            }
        }
    }

    public boolean isOnline() {
        // Any active network counts as online, even one that is still connecting.
        NetworkInfo networkInfoInUse = connectivityManager.getActiveNetworkInfo();
        if (networkInfoInUse == null) {
            return false;
        } else {
            return true;
        }
    }
}
