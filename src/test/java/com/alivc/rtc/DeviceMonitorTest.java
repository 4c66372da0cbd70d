/*
 * Tests the engine's device monitors under Robolectric. A network change is simulated by setting
 * the shadow connectivity manager's active network and broadcasting the connectivity action. The
 * monitor's reactions are then read back from its log lines. Other tests observe the network
 * receiver directly, build the OS info and check that destroying the engine unregisters
 * everything.
 */
package com.alivc.rtc;

import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.alivc.rtc.NetworkChangeReceiver.NetworkType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceMonitorTest {
    private Application app;
    private AliRtcEngineImpl engine;
    private ShadowConnectivityManager net;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        net = shadowOf(app.getSystemService(ConnectivityManager.class));
        engine = AliRtcEngine.getInstance(app);
        // The main monitor sets itself up on its own thread; its network observer comes last.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("e").stream().noneMatch(l -> l.msg.startsWith("AddObserver")); i++) {
            Thread.sleep(10);
        }
        // Starting from no network gives each test a known previous state, and clearing the log
        // drops what setUp produced.
        setNetwork(null);
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    private void setNetwork(NetworkInfo info) {
        net.setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so that looper is idled to run the
        // receivers before this method returns.
        ShadowLooper.idleMainLooper();
    }

    private static NetworkInfo info(int type, int subtype, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static List<String> monitorLogs() {
        // Keeps only the monitor's network and application-state lines, then clears the log so the
        // next call sees only new lines.
        List<String> r = ShadowLog.getLogsForTag("b").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("onNetwork") || m.startsWith("application")).collect(Collectors.toList());
        ShadowLog.clear();
        return r;
    }

    @Test
    public void networkChangesReachMonitor() {
        setNetwork(info(TYPE_WIFI, 0, true));
        assertEquals(List.of("onNetworkAvailableChanged: true", "onNetworkTypeChanged :NetworkType_WIFI"), monitorLogs());
        setNetwork(info(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        assertEquals(List.of("onNetworkTypeChanged :NetworkType_4G"), monitorLogs());
        setNetwork(info(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        assertEquals(List.of(), monitorLogs());
        setNetwork(null);
        assertEquals(List.of("onNetworkAvailableChanged: false", "onNetworkTypeChanged :NetworkType_NONE"), monitorLogs());
    }

    @Test
    public void appFrontAndBackReachMonitor() {
        // setup takes the activity through resume, which is logged as becoming active; pause and
        // stop are logged as resigning.
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("applicationWillBecomeActive =="), monitorLogs());
        a.pause().stop();
        assertEquals(List.of("applicationWillResignActive =="), monitorLogs());
    }

    @Test
    public void osInfoIsBuiltOnceFromDeviceFacts() throws Exception {
        setNetwork(info(TYPE_WIFI, 0, true));
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.totalMem = 3L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
        String s = DeviceMonitor.getOsInfo(app);
        JSONObject j = new JSONObject(s);
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        assertEquals("android", j.getString("os_name"));
        assertEquals(35, j.getInt("os_sdk"));
        assertEquals("wifi", j.getString("access"));
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, j.getString("screen_resolution"));
        assertEquals(String.valueOf(3L << 30), j.getString("physical_memory"));
        assertEquals(13, j.length());
        setNetwork(null);
        assertSame(s, DeviceMonitor.getOsInfo(app));
    }

    @Test
    public void networkTypesAreClassifiedAndAvailabilityReportedOnFlip() {
        List<String> seen = new ArrayList<>();
        NetworkChangeReceiver ncr = NetworkChangeReceiver.getInstance();
        long id = ncr.addObserver(new NetworkChangeReceiver.NetworkObserver() {
            // substring(12) drops the NetworkType_ prefix, so NetworkType_WIFI is recorded as
            // WIFI.
            public void onNetworkTypeChanged(NetworkInfo i, NetworkType t) { seen.add(t.name().substring(12)); }
            public void onNetworkAvailableChanged(NetworkInfo i, boolean a) { seen.add("available=" + a); }
        });
        try {
            setNetwork(info(TYPE_WIFI, 0, true));
            setNetwork(info(TYPE_VPN, 0, true));
            setNetwork(info(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true));
            setNetwork(info(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true));
            setNetwork(info(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
            setNetwork(info(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, true));
            setNetwork(info(TYPE_WIMAX, 0, true));
            setNetwork(info(TYPE_ETHERNET, 0, true));
            setNetwork(info(TYPE_BLUETOOTH, 0, true));
            setNetwork(info(TYPE_WIFI, 0, false));
        } finally {
            // Removing a registered id returns true. Doing it in finally keeps this observer off
            // the shared receiver for later tests.
            assertTrue(ncr.removeObserver(id));
        }
        assertEquals(List.of("available=true", "WIFI", "available=false", "UNKNOWN", "available=true", "5G", "3G", "2G",
                "UNKNOWN_CELLULAR", "4G", "ETHERNET", "BLUETOOTH", "available=false", "NONE"), seen);
    }

    @Test
    public void observerMayRemoveItselfDuringCallback() {
        NetworkChangeReceiver ncr = NetworkChangeReceiver.getInstance();
        List<String> seen = new ArrayList<>();
        long[] self = {0};
        self[0] = ncr.addObserver(new NetworkChangeReceiver.NetworkObserver() {
            public void onNetworkTypeChanged(NetworkInfo i, NetworkType t) { ncr.removeObserver(self[0]); }
            public void onNetworkAvailableChanged(NetworkInfo i, boolean a) { }
        });
        long next = ncr.addObserver(new NetworkChangeReceiver.NetworkObserver() {
            public void onNetworkTypeChanged(NetworkInfo i, NetworkType t) { seen.add(t.name()); }
            public void onNetworkAvailableChanged(NetworkInfo i, boolean a) { }
        });
        try {
            setNetwork(info(TYPE_WIFI, 0, true));
        } finally {
            ncr.removeObserver(next);
        }
        assertEquals(List.of("NetworkType_WIFI"), seen);
        assertFalse(ncr.removeObserver(self[0]));
    }

    @Test
    public void destroyStopsEveryMonitor() {
        Intent config = new Intent(Intent.ACTION_CONFIGURATION_CHANGED);
        // Before destroy, a receiver for configuration changes is registered; afterwards neither
        // it nor the connectivity receiver remains.
        assertTrue(shadowOf(app).hasReceiverForIntent(config));
        engine.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(CONNECTIVITY_ACTION)));
        assertFalse(shadowOf(app).hasReceiverForIntent(config));
        // Lifecycle changes made after destroy must log nothing, which the final assertion checks
        // together with the network change.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // With the receiver running again, the stopped monitor's observer is still gone.
        NetworkChangeReceiver.getInstance().start(app);
        try {
            setNetwork(info(TYPE_WIFI, 0, true));
        } finally {
            NetworkChangeReceiver.getInstance().stop(app);
        }
        assertEquals(List.of(), monitorLogs());
    }
}
