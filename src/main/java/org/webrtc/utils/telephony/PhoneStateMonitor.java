/*
 * Starts and stops delivery of call-state changes to a PhoneStateCallback.
 */
package org.webrtc.utils.telephony;

import android.content.Context;

public interface PhoneStateMonitor {
    void stop();
    void start(Context context, PhoneStateCallback callback);
}
