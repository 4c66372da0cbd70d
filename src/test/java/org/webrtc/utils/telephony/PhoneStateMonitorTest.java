/*
 * Drives PhoneStateMonitorProxy through a ringing, answered and ended call using Robolectric's
 * TelephonyManager shadow, and records each callback in order. The same scenario runs on the
 * default SDK level and with SDK_INT forced to 30, once with READ_PHONE_STATE granted and once
 * with it denied. After each test the saved SDK level is written back.
 */
package org.webrtc.utils.telephony;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateMonitorTest {
    /**
     * Read when the test instance is built, before any test changes SDK_INT.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
    /**
     * Filled by the callback and returned by callRingsAndEnds, so it builds up across calls within
     * one test.
     */
    private final List<String> calls = new ArrayList<>();
    private final PhoneStateCallback cb = new PhoneStateCallback() {
        public void onRinging() { calls.add("ringing"); }
        public void onOffhook() { calls.add("offhook"); }
        public void onIdle() { calls.add("idle"); }
    };

    @After
    public void restoreSdk() {
        // SDK_INT is a static field changed by reflection, so it is put back to keep the forced 30
        // from reaching later code.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private List<String> callRingsAndEnds(PhoneStateMonitor m) {
        m.start(app, cb); // registering reports the current state (idle) first
        tm.setCallState(CALL_STATE_RINGING);
        tm.setCallState(CALL_STATE_OFFHOOK);
        tm.setCallState(CALL_STATE_IDLE);
        m.stop();
        // A state change after stop must not be reported, and the expected lists check that.
        tm.setCallState(CALL_STATE_RINGING);
        return calls;
    }

    @Test
    public void callStatesReachCallbackThroughTelephonyCallback() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Four entries: the idle reported on registration, then the three call states.
        assertEquals(List.of("idle", "ringing", "offhook", "idle"), callRingsAndEnds(new PhoneStateMonitorProxy()));
    }

    @Test
    public void callStatesReachCallbackThroughListenerBeforeApi31() {
        // Forcing API 30 makes the monitor take its pre-31 registration path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        assertEquals(List.of("idle", "ringing", "offhook", "idle"), callRingsAndEnds(new PhoneStateMonitorProxy()));
    }

    @Test
    public void nothingWithoutPermission() {
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        // Without the permission neither path reports anything, not even the initial idle.
        assertEquals(List.of(), callRingsAndEnds(new PhoneStateMonitorProxy()));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        // calls is still empty from the first run, so this checks the second path alone.
        assertEquals(List.of(), callRingsAndEnds(new PhoneStateMonitorProxy()));
    }
}
