/*
 * Ties an RTC engine to device events: app foreground and background changes, screen orientation
 * and configuration changes, network type and availability, and periodic CPU and memory sampling.
 * start keeps a weak reference to the engine and its native handle, then launches a setup thread.
 * Setup turns on the process-wide monitors only when this instance is the main monitor, and then
 * every instance registers its own network observer. Events reach the engine through native calls;
 * those that need the native callback pointer hold nativeCallbackLock and skip the call when the
 * pointer is 0 or the engine has been collected. stop waits for setup to finish and then turns off
 * what setup turned on.
 */
package com.alivc.rtc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import com.alivc.rtc.loader.NativeLibraryLoader;
import com.alivc.rtc.log.LogWrapper;

import org.webrtc.ali.ContextHolder;
import org.webrtc.utils.SystemStatsMonitor;

public class DeviceMonitor {
    private static final String logTag = "b";
    /**
     * Id returned by NetworkChangeReceiver.addObserver; 0 means no observer is registered, and it
     * never clashes with a real id because ids start at 1.
     */
    private long networkCallbackId;
    private Thread setupThread;
    /**
     * Native engine handle used for the CPU and memory interval query and the app active and
     * resign calls; it is separate from nativeCallback.
     */
    private long nativeEngineHandle;
    private boolean isMainMonitor;
    /**
     * Held weakly so the monitor does not keep the engine alive; every callback reads it again and
     * skips its work once it returns null.
     */
    private WeakReference<AliRtcEngineImpl> engineRef;
    private final Object nativeCallbackLock = new Object();
    /**
     * Native pointer used for network and background reports; 0 means unset, and those reports are
     * dropped until setNativeCallback supplies a non-zero value.
     */
    private volatile long nativeCallback = 0;
    private boolean orientationMonitorEnabled;

    private BroadcastReceiver configReceiver;
    private OrientationEventListener orientationListener;
    /**
     * Cached OS description JSON, built once per process; an empty string means it has not been
     * built yet.
     */
    private static String osInfoJson = "";
    /**
     * Serialises start and stop, so started, setupThread and the monitor switches are never
     * changed by both at once.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private volatile boolean started = false;
    /**
     * Shared by every DeviceMonitor in the process and guarded by cpuLock.
     */
    private static DeviceMonitor2 cpuMemoryMonitor;
    /**
     * Shared native stats sampler, guarded by memoryLock.
     */
    private static SystemStatsMonitor nativeStatsMonitor;
    private static final Object cpuLock = new Object();
    private static final Object memoryLock = new Object();
    private AppFrontBackHelper appFrontBackHelper;

    public DeviceMonitor() {
        LogWrapper.logDebug(logTag, "Create");
        isMainMonitor = false;
        orientationMonitorEnabled = false;
        networkCallbackId = 0;
    }

    public void setEnabledOrientationEventMonitor(boolean enabled) {
        LogWrapper.logDebug(logTag, "setEnabledOrientationEventMonitor: " + enabled);
        orientationMonitorEnabled = enabled;
    }

    private void switchOrientationMonitor(Context context, boolean enabled) {
        LogWrapper.logDebug(logTag, "switchOrientationEventMonitor: " + enabled);
        if (enabled) {
            if (null == orientationListener) {
                // Created once and reused while enabled; disabling clears it, so a later enable
                // builds a fresh listener.
                orientationListener = new OrientationEventListener(context,
                        SensorManager.SENSOR_DELAY_UI) {
                    @Override
                    public void onOrientationChanged(int rotation) {
                        AliRtcEngineImpl engine = engineRef.get();
                        // Only readings within 20 degrees of a right angle trigger an update, so
                        // diagonal tilts are ignored. For example, 95 falls in the 70..110 band
                        // and triggers, while 45 matches no band and is dropped. The bands are
                        // open, so exactly 20 or 340 are dropped as well.
                        if (rotation != ORIENTATION_UNKNOWN && engine != null &&
                                (rotation > 340 || rotation < 20 || // 0
                                        (rotation > 70 && rotation < 110) || // 90
                                        (rotation > 160 && rotation < 200) || // 180
                                        (rotation > 250 && rotation < 290))) // 270
                        {
                            LogWrapper.logDebug(logTag, "onOrientationChanged: " + rotation);
                            engine.updateViewOrientation(false);
                        }
                    }
                };
            }

            // If the device cannot report orientation, the listener stays created but disabled,
            // and no sensor-driven updates happen.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            } else {
                LogWrapper.logWarn(logTag, "[v]Can't Detect Orientation");
            }
        } else {
            if (null != orientationListener) {
                orientationListener.disable();
                LogWrapper.logInfo(logTag, "[v]enableOrientation disable");
                orientationListener = null;
            }
        }
    }

    /**
     * Static entry that lets other classes run the private setup for a given monitor.
     */
    public static void setupMonitorsOf(DeviceMonitor monitor, AliRtcEngineImpl engine) {
        monitor.setupMonitors(engine);
    }

    private void switchCpuAndMemoryMonitor(Context context, boolean enabled) {
        LogWrapper.logDebug(logTag, "switchCpuAndMemoryMonitor: " + enabled);
        if (enabled) {
            AliRtcEngineImpl engine = engineRef.get();
            // Stays 0 if the engine has already been collected, so sampling then starts with an
            // interval of 0.
            int interval = 0;
            if (null != engine) {
                interval = engine.nativeGetCpuAndMemInterval(nativeEngineHandle);
            }
            LogWrapper.logInfo(logTag, "begin cpu & memory monitor with interval = " + interval);
            // A negative interval from the engine turns off CPU and memory sampling entirely; 0 is
            // still accepted.
            if (interval < 0) {
                return;
            }
            synchronized (cpuLock) {
                // Created only when absent, so the first main monitor to start sets the interval
                // for the whole process and later ones leave the running samplers alone.
                if (cpuMemoryMonitor == null) {
                    cpuMemoryMonitor = new DeviceMonitor2();
                    cpuMemoryMonitor.startMonitor(context, interval);
                }
            }
            synchronized (memoryLock) {
                if (nativeStatsMonitor == null) {
                    nativeStatsMonitor = new SystemStatsMonitor(context);
                    nativeStatsMonitor.start(interval);
                }
            }
            LogWrapper.logInfo(logTag, "end cpu & memory monitor with interval = " + interval);
        } else {
            // Stops the shared samplers no matter how many monitors started them, so stopping any
            // main monitor ends sampling for all of them.
            synchronized (cpuLock) {
                if (cpuMemoryMonitor != null) {
                    cpuMemoryMonitor.stopMonitor();
                    cpuMemoryMonitor = null;
                }
            }
            synchronized (memoryLock) {
                if (nativeStatsMonitor != null) {
                    nativeStatsMonitor.stop();
                    nativeStatsMonitor = null;
                }
            }
        }
    }

    private void switchNetworkMonitor(Context context, boolean enabled) {
        LogWrapper.logDebug(logTag, "switchNetworkMonitor: " + enabled);
        if (enabled) {
            // The receiver is a process-wide singleton; its start returns early when already
            // started, and its stop returns early when not started.
            NetworkChangeReceiver.getInstance().start(context);
        } else {
            NetworkChangeReceiver.getInstance().stop(context);
        }
    }

    private void switchOrientationBroadcastMonitor(Context context, boolean enabled) {
        LogWrapper.logDebug(logTag, "switchOrientationBroadcastMonitor: " + enabled);
        if (enabled) {
            // Returns early when a receiver is already registered, so a second receiver is not
            // registered alongside the first.
            if (null != configReceiver)
                return;

            configReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    AliRtcEngineImpl engine = engineRef.get();
                    // Configuration changes include rotation; the view orientation is refreshed
                    // with argument false, whereas setup passes true.
                    if (null != action && action.equals(Intent.ACTION_CONFIGURATION_CHANGED) && engine != null) {
                        LogWrapper.logDebug(logTag, "BroadcastReceiver.onReceive");
                        engine.updateViewOrientation(false);
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            // Unregistering later must use the same context; both callers pass
            // ContextHolder.getContext().
            context.registerReceiver(configReceiver, filter);
            LogWrapper.logInfo(logTag, "registerBroadcaster done!");
        } else {
            if (null == configReceiver)
                return;
            context.unregisterReceiver(configReceiver);
            configReceiver = null;
            LogWrapper.logInfo(logTag, "unregisterBroadcaster done!");
        }
    }

    /**
     * The process-wide monitors are switched on only for the main monitor. Every instance still
     * refreshes the view orientation and adds its own network observer, which receives events only
     * while the shared receiver has been started.
     */
    private void setupMonitors(AliRtcEngineImpl engine) {
        Context context = ContextHolder.getContext();
        if (isMainMonitor) {
            switchAppStateMonitor(context, true);
            switchCpuAndMemoryMonitor(context, true);
            // The sensor listener follows the flag set by setEnabledOrientationEventMonitor; the
            // flag is read only here, so changing it after setup has no effect until the next
            // start.
            switchOrientationMonitor(context, orientationMonitorEnabled);
            switchOrientationBroadcastMonitor(context, true);
            switchNetworkMonitor(context, true);
        }

        engine.updateViewOrientation(true);
        registerNetworkCallback();
    }

    /**
     * A second start while already started returns without effect, even if the engine or handle
     * differ. The fields are set before the thread starts, so setup sees them.
     */
    public void start(AliRtcEngineImpl engine, long engineHandle, boolean mainMonitor) {
        LogWrapper.logInfo(logTag, "start with nativeEngine: " + engineHandle + ", isMainMonitor: " + mainMonitor);
        lock.lock();
        try {
            if (started)
                return;

            isMainMonitor = mainMonitor;
            engineRef = new WeakReference<>(engine);
            nativeEngineHandle = engineHandle;

            // Setup monitors run in different thread.
            setupThread = new Thread(new ReadErrorPoster(2, this, engine),
                    "App-MonitorSetup");
            setupThread.start();
            // Set after the thread is launched but still under the lock, so stop never sees
            // started without a setupThread to join.
            started = true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Built once, using double-checked locking on DeviceMonitor.class. On an exception the cache
     * stays empty and an empty string is returned, so the next call tries again.
     */
    public static String getOsInfo(Context context) {
        try {
            if (osInfoJson.isEmpty()) {
                synchronized (DeviceMonitor.class) {
                    if (osInfoJson.isEmpty()) {
                        JSONObject object = new JSONObject();
                        object.putOpt("os_name", "android");
                        object.putOpt("os_sdk", Build.VERSION.SDK_INT);
                        object.putOpt("os_version", Build.VERSION.RELEASE);
                        object.putOpt("os_cpuabi", Build.CPU_ABI);
                        object.putOpt("devicename", Build.MODEL);
                        object.putOpt("brand", Build.BRAND);
                        object.putOpt("platform", Build.HARDWARE);
                        object.putOpt("access", DeviceInfoUtils.getNetworkAccessType(context.getApplicationContext()));
                        object.putOpt("carrier", DeviceInfoUtils.getCarrierName(context));
                        object.putOpt("cpu_type", DeviceInfoUtils.getCpuType());
                        object.putOpt("udid", "ffffffffffffffffffffffff");
                        object.putOpt("screen_resolution", DeviceInfoUtils.getScreenWidth(context) + "x" + DeviceInfoUtils.getScreenHeight(context));
                        object.putOpt("physical_memory", String.valueOf(DeviceInfoUtils.getTotalMemory(context)));
                        String osInfo = object.toString();
                        // Only a non-empty string is cached, which keeps the rule that empty means
                        // not built; otherwise the method falls through and returns an empty
                        // string.
                        if (!osInfo.isEmpty()) {
                            osInfoJson = osInfo;
                            return osInfo;
                        }
                    } else {
                        return osInfoJson;
                    }
                }
            } else {
                return osInfoJson;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogWrapper.logError(logTag, "GetOSInfoError: " + e);
        }
        return "";
    }

    /**
     * Forwards receiver events to the native side for this monitor. Both callbacks hold
     * nativeCallbackLock, so setNativeCallback cannot swap the pointer in the middle of a call.
     */
    private class InnerNetworkObserver implements NetworkChangeReceiver.NetworkObserver {

        @Override
        public void onNetworkTypeChanged(final NetworkInfo networkInfo,
                                         final NetworkChangeReceiver.NetworkType netType) {
            LogWrapper.logInfo(logTag, "onNetworkTypeChanged :" + netType);
            synchronized (nativeCallbackLock) {
                AliRtcEngineImpl engine = engineRef.get();
                // The type is sent as its enum ordinal, for example WIFI as 2 and 4G as 4.
                // UNKNOWN_CELLULAR, BLUETOOTH and NONE are never sent, though UNKNOWN (0) is.
                if (0 != nativeCallback &&
                        engine != null &&
                        netType.ordinal() != NetworkChangeReceiver.NetworkType.NetworkType_UNKNOWN_CELLULAR.ordinal() &&
                        netType.ordinal() != NetworkChangeReceiver.NetworkType.NetworkType_BLUETOOTH.ordinal() &&
                        netType.ordinal() != NetworkChangeReceiver.NetworkType.NetworkType_NONE.ordinal()) {
                    engine.nativeSetCurrentNetworkType(nativeCallback, netType.ordinal());
                }
            }
        }

        @Override
        public void onNetworkAvailableChanged(final NetworkInfo networkInfo,
                                              final boolean available) {
            LogWrapper.logInfo(logTag, "onNetworkAvailableChanged: " + available);
            synchronized (nativeCallbackLock) {
                AliRtcEngineImpl engine = engineRef.get();
                if (0 != nativeCallback && null != engine) {
                    // Native status code: 0 means available and 1 means unavailable.
                    int status = available ? 0 : 1;
                    engine.nativeSetCurrentNetworkStatus(nativeCallback, status);
                }
            }
        }
    }

    private void registerNetworkCallback() {
        LogWrapper.logDebug(logTag, "registerNetworkCallback");
        // Each monitor adds at most one observer; a repeated setup keeps the existing id.
        if (networkCallbackId != 0)
            return;

        networkCallbackId = NetworkChangeReceiver.getInstance().addObserver(new InnerNetworkObserver());
    }

    private void unregisterNetworkCallback() {
        LogWrapper.logDebug(logTag, "unregisterNetworkCallback");
        if (networkCallbackId != 0) {
            NetworkChangeReceiver.getInstance().removeObserver(networkCallbackId);
            networkCallbackId = 0;
        }
    }

    /**
     * Does nothing unless start() ran. It waits for setup to finish, so teardown never overlaps
     * with a setup that is still running.
     */
    public void stop() {
        LogWrapper.logInfo(logTag, "stop with nativeEngine: " + nativeEngineHandle + ", isMainMonitor: " + isMainMonitor);

        lock.lock();
        try {
            if (!started)
                return;

            Context context = ContextHolder.getContext();

            // Wait for the setup thread to finish before tearing monitors down.
            if (setupThread.isAlive()) {
                try {
                    setupThread.join();
                } catch (InterruptedException e) {
                    LogWrapper.logError(logTag, "wait device monitor setup finish error: " + e);
                }
            }
            // Cleared so that the next start creates a new thread.
            setupThread = null;

            // Close & unbind monitors
            if (isMainMonitor) {
                switchAppStateMonitor(context, false);
                switchCpuAndMemoryMonitor(context, false);
                switchOrientationMonitor(context, false);
                switchOrientationBroadcastMonitor(context, false);
                switchNetworkMonitor(context, false);
            }

            // Each instance removes its own observer, matching setupMonitors, which adds one for
            // main and non-main monitors alike.
            unregisterNetworkCallback();
            started = false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes nativeCallbackLock, so a pointer change waits for any network or background report
     * already in progress.
     */
    public void setNativeCallback(long callback) {
        LogWrapper.logDebug(logTag, "SetNativeCB: " + callback);
        synchronized (nativeCallbackLock) {
            nativeCallback = callback;
        }
    }

    /**
     * Reads the shared sampler under the same lock used for its creation and teardown; it returns
     * 0 when sampling is off, which callers cannot tell apart from a real reading of 0.
     */
    public static float getCpuUsage() {
        synchronized (cpuLock) {
            if (cpuMemoryMonitor == null) {
                return 0;
            }
            return cpuMemoryMonitor.getCpuRate();
        }
    }

    public static float getMemoryUsage() {
        synchronized (cpuLock) {
            if (cpuMemoryMonitor == null) {
                return 0;
            }
            return cpuMemoryMonitor.getMemRate();
        }
    }

    /**
     * Returns 0 when the native sampler is not running; the two methods below follow the same
     * rule.
     */
    public static long getFirstSystemStat() {
        synchronized (memoryLock) {
            if (nativeStatsMonitor == null) {
                return 0;
            }
            return nativeStatsMonitor.getAppCpuPercent();
        }
    }

    public static long getSecondSystemStat() {
        synchronized (memoryLock) {
            if (nativeStatsMonitor == null) {
                return 0;
            }
            return nativeStatsMonitor.getSystemMemoryPercent();
        }
    }

    public static long getThirdSystemStat() {
        synchronized (memoryLock) {
            if (nativeStatsMonitor == null) {
                return 0;
            }
            return nativeStatsMonitor.getAppMemoryKb();
        }
    }

    /**
     * Static entry to the private report; the app-state listener passes true when the app goes to
     * the background and false when it comes back.
     */
    public static void reportAppState(DeviceMonitor monitor, boolean state) {
        monitor.reportAppBackgroundState(state);
    }

    private void reportAppBackgroundState(boolean state) {
        synchronized (nativeCallbackLock) {
            AliRtcEngineImpl engine = engineRef.get();
            // The report is dropped silently until a native callback is set, and after the engine
            // has been collected.
            if (0 == nativeCallback || null == engine) {
                return;
            }

            engine.nativeReportAppBackgroundState(nativeCallback, state);
        }
    }

    private void switchAppStateMonitor(Context context, boolean enabled) {
        LogWrapper.logDebug(logTag, "switchAppStateMonitor: " + enabled);
        if (enabled) {
            // A new helper is created on each enable and stop unbinds it; the cast requires
            // ContextHolder.getContext() to return the Application object.
            appFrontBackHelper = new AppFrontBackHelper();
            appFrontBackHelper.bindApplication((Application) context,
                    new AppFrontBackHelper.OnAppStatusListener() {
                        @Override
                        public void onBack() {
                            LogWrapper.logInfo(logTag, "applicationWillResignActive ==");
                            AliRtcEngineImpl engine = engineRef.get();
                            // The native resign and active calls also require the native library
                            // to be loaded, while the background report that follows checks only
                            // the callback pointer and the engine.
                            if (NativeLibraryLoader.loaded && null != engine) {
                                engine.nativeApplicationWillResignActive(nativeEngineHandle);
                            }
                            DeviceMonitor.reportAppState(DeviceMonitor.this, true);
                        }

                        @Override
                        public void onFront() {
                            LogWrapper.logInfo(logTag, "applicationWillBecomeActive ==");
                            AliRtcEngineImpl engine = engineRef.get();
                            if (NativeLibraryLoader.loaded && null != engine) {
                                engine.nativeApplicationWillBecomeActive(nativeEngineHandle);
                            }
                            DeviceMonitor.reportAppState(DeviceMonitor.this, false);
                        }
                    });
        } else {
            if (null != appFrontBackHelper) {
                appFrontBackHelper.unBindApplication((Application) context);
                appFrontBackHelper = null;
            }
        }
    }
}
