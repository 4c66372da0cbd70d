/*
 * Chooses a call-state monitor by API level on each start and forwards stop to it.
 */
package org.webrtc.utils.telephony;

import android.content.Context;
import android.os.Build;

import org.webrtc.utils.telephony.impl.PhoneStateListenerMonitor;
import org.webrtc.utils.telephony.impl.TelephonyCallbackMonitor;

public class PhoneStateMonitorProxy implements PhoneStateMonitor {
    private PhoneStateMonitor monitor;

    public PhoneStateMonitorProxy() {
        this.monitor = null;
    }

    @Override
    public void stop() {
        if (this.monitor != null) {
            this.monitor.stop();
        }
        // Cleared so that a later stop without a new start does nothing.
        this.monitor = null;
    }

    @Override
    public void start(Context context, PhoneStateCallback callback) {
        // API 31 and above use TelephonyCallback; lower levels use PhoneStateListener.
        if (Build.VERSION.SDK_INT >= 31) {
            this.monitor = new TelephonyCallbackMonitor();
        } else {
            this.monitor = new PhoneStateListenerMonitor();
        }
        this.monitor.start(context, callback);
    }
}
