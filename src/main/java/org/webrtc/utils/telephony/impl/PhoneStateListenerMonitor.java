/*
 * Call-state monitor for API levels below 31. It is built on a PhoneStateListener, created in the
 * constructor, that maps each call state to the callback. start stores context and callback and
 * registers for LISTEN_CALL_STATE; stop unregisters with LISTEN_NONE, then clears both.
 * Registration is silently skipped when the context, listener or TelephonyManager is missing, and
 * logged and skipped when READ_PHONE_STATE is not granted.
 */
package org.webrtc.utils.telephony.impl;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.webrtc.utils.PermissionChecker;
import org.webrtc.utils.telephony.PhoneStateCallback;
import org.webrtc.utils.telephony.PhoneStateMonitor;

public class PhoneStateListenerMonitor implements PhoneStateMonitor {
    private Context context;
    private PhoneStateCallback callback;
    private PhoneStateListener listener;

    public PhoneStateListenerMonitor() {
        this.context = null;
        this.callback = null;
        this.listener = null;

        // On 31 and above the listener stays null, so updateRegistration returns before doing
        // anything.
        if (Build.VERSION.SDK_INT < 31) {
            this.listener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int callState, String phoneNumber) {
                    PhoneStateListenerMonitor.this.dispatchCallState(callState);
                }
            };
        }
    }

    private void dispatchCallState(int callState) {
        if (this.callback == null) {
            // Calls after stop find a null callback and are dropped.
            return;
        }
        // States other than these three are ignored.
        switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE: {
                this.callback.onIdle();
                break;
            }
            case TelephonyManager.CALL_STATE_RINGING: {
                this.callback.onRinging();
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                this.callback.onOffhook();
                break;
            }
        }
    }

    @Override
    public void start(Context context, PhoneStateCallback callback) {
        this.context = context;
        this.callback = callback;
        this.updateRegistration(true);
    }

    @Override
    public void stop() {
        this.updateRegistration(false);
        // Must come after updateRegistration, which returns early on a null context and would then
        // not unregister.
        this.context = null;
        this.callback = null;
    }

    private void updateRegistration(boolean register) {
        if (this.context == null) {
            return;
        }

        if (this.listener == null) {
            return;
        }

        String permission = Manifest.permission.READ_PHONE_STATE;
        boolean hasPermission = PermissionChecker.hasPermission(this.context, permission);
        // Checked on both paths: without it, neither register nor unregister happens.
        if (!hasPermission) {
            Log.e("TelephonyPhoneStateImpl", "lack of READ_PHONE_STATE permission");
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }

        if (register) {
            telephonyManager.listen(this.listener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            telephonyManager.listen(this.listener, PhoneStateListener.LISTEN_NONE);
            // The listener is dropped after unregistering, so a later start on this instance
            // registers nothing.
            this.listener = null;
        }
    }
}
