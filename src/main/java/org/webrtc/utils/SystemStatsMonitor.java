/*
 * Samples this process's CPU share, the system's memory use and the app's PSS on a daemon
 * scheduled thread. Each result goes into a volatile field that the getters read from any thread.
 * start creates the executor and stop shuts it down and drops it. The CPU figure needs two
 * samples, so it stays 0 until the second tick.
 */
package org.webrtc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Samples system stats periodically on its own thread: this app's CPU usage (percent of all
 * cores), the system memory in use (percent) and this app's memory (PSS, KB).
 */
public class SystemStatsMonitor {
    private final ActivityManager activityManager;
    private ScheduledExecutorService sampler;
    /**
     * These are volatile because sample writes them on the sampler thread while the getters run on
     * callers' threads.
     */
    private volatile long appCpuPercent = 0;
    private volatile long systemMemoryPercent = 0;
    private volatile long appMemoryKb = 0;
    /**
     * These are the previous sample's CPU and wall times, where -1 means no sample yet. Only the
     * sampler thread reads or writes them.
     */
    private long lastCpuMs = -1;
    private long lastWallMs = -1;

    public SystemStatsMonitor(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Starts sampling every intervalMs (1000 when not positive). */
    public void start(int intervalMs) {
        sampler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "SystemStatsMonitor");
            t.setDaemon(true);
            return t;
        });
        sampler.scheduleAtFixedRate(this::sample, 0, intervalMs > 0 ? intervalMs : 1000, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (sampler != null) {
            sampler.shutdownNow();
            sampler = null;
        }
    }

    public long getAppCpuPercent() {
        return appCpuPercent;
    }

    public long getSystemMemoryPercent() {
        return systemMemoryPercent;
    }

    public long getAppMemoryKb() {
        return appMemoryKb;
    }

    private void sample() {
        long cpuMs = Process.getElapsedCpuTime();
        long wallMs = SystemClock.elapsedRealtime();
        // Skips the first sample, and any tick where the clock did not advance, which would
        // otherwise divide by zero.
        if (lastWallMs >= 0 && wallMs > lastWallMs) {
            // Example: 500 ms of CPU over 1000 ms of wall time on 4 cores gives 500*100/1000/4 =
            // 12 percent, since integer division truncates.
            appCpuPercent = (cpuMs - lastCpuMs) * 100 / (wallMs - lastWallMs) / Runtime.getRuntime().availableProcessors();
        }
        lastCpuMs = cpuMs;
        lastWallMs = wallMs;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        if (memoryInfo.totalMem > 0) {
            systemMemoryPercent = (memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem;
        }
        appMemoryKb = Debug.getPss();
    }
}
