/*
 * Receives call-state changes from a monitor: ringing, off-hook or idle.
 */
package org.webrtc.utils.telephony;

public interface PhoneStateCallback {
    void onRinging();
    void onOffhook();
    void onIdle();
}
