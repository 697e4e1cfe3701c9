/*
 * Forwards telephony call-state changes to a single callback, which fires when the phone starts
 * ringing. The callback may be null, and then only the log line is written.
 */
package com.bradarex.customworkflow.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelvaro.commons.logger.Logger;

public class PhoneCallStateListener extends PhoneStateListener {

    private final static Logger LOG = Logger.forClass(PhoneCallStateListener.class);

    public interface OnCallReceivedListener {
        void onCallReceived();
    }

    private OnCallReceivedListener listener;

    public PhoneCallStateListener(OnCallReceivedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Only CALL_STATE_RINGING is acted on. Idle and off-hook states fall through silently, and
        // incomingNumber is never read.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                LOG.detail("PhoneStateListener", "Received a call.");
                if (this.listener != null) {
                    this.listener.onCallReceived();
                }
                break;
        }
    }
}
