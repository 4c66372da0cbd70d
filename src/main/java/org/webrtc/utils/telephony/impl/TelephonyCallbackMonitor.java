/*
 * Call-state monitor for API 31 and above. It registers itself with TelephonyManager as a
 * TelephonyCallback implementing CallStateListener, then maps each state to the
 * PhoneStateCallback. start stores context and callback and registers; stop unregisters, then
 * clears both. Registration is skipped without a context or TelephonyManager, and logged and
 * skipped without READ_PHONE_STATE.
 */
package org.webrtc.utils.telephony.impl;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.concurrent.Executor;

import org.webrtc.utils.PermissionChecker;
import org.webrtc.utils.telephony.PhoneStateCallback;
import org.webrtc.utils.telephony.PhoneStateMonitor;

public class TelephonyCallbackMonitor extends TelephonyCallback implements PhoneStateMonitor, TelephonyCallback.CallStateListener {
    private Context context;
    private PhoneStateCallback callback;

    public TelephonyCallbackMonitor() {
        this.context = null;
        this.callback = null;
    }

    private void dispatchCallState(int callState) {
        if (this.callback == null) {
            // Events arriving after stop find a null callback and are dropped.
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
        // Runs before the fields are cleared, since updateRegistration returns at once on a null
        // context.
        this.updateRegistration(false);
        this.context = null;
        this.callback = null;
    }

    private void updateRegistration(boolean register) {
        if (this.context == null) {
            return;
        }

        String permission = Manifest.permission.READ_PHONE_STATE;
        boolean hasPermission = PermissionChecker.hasPermission(this.context, permission);
        if (!hasPermission) {
            Log.e("TelephonyCallbackImpl", "lack of READ_PHONE_STATE permission");
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }

        if (register) {
            // Call-state events are delivered on the context's main thread.
            Executor executor = this.context.getMainExecutor();
            telephonyManager.registerTelephonyCallback(executor, (TelephonyCallback)this);
        } else {
            // Unregisters this same instance; unlike the listener variant nothing is dropped, so
            // start may be called again.
            telephonyManager.unregisterTelephonyCallback((TelephonyCallback)this);
        }
    }

    @Override // TelephonyCallback.CallStateListener
    public void onCallStateChanged(int callState) {
        // Called through the main executor given at registration.
        this.dispatchCallState(callState);
    }
}
