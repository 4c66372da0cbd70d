/*
 * Exposes CPU and memory rate values through two getters and accepts a start request with a
 * context and an interval. Starting hands both to a private helper, which logs the interval, and
 * stopping has an empty body.
 */
package com.alivc.rtc;

import android.content.Context;

import com.alivc.rtc.log.LogWrapper;

import java.io.Serializable;

public class DeviceMonitor2 implements Serializable {
    private float memRateValue = 0;
    private float cpuRateValue = 0;
    private final long[] memSamples= new long[6];
    private final long[] cpuSamples = new long[7];
    final static int[] channelFlags = {32, 544, 32, 32, 32, 32, 32, 32, 32, 8224, 32, 8224, 32, 8224, 8224, 32, 32, 32, 32, 8224, 32, 8224, 32};
    final static int[] channelMasks = {288, 8224, 8224, 8224, 8224, 8224, 8224, 8224};

    public float getCpuRate(){
        return cpuRateValue;
    }

    public float getMemRate(){
        return memRateValue;
    }
    /**
     * The context is forwarded, but the helper only logs the interval as "cpu_interval=" plus its
     * value; for example, an interval of 1000 logs cpu_interval=1000.
     */
    public void startMonitor(Context context, int interval) {
        setCpuInterval(context, interval);
    }

    public void stopMonitor() {
    }

    private void setCpuInterval(Context context, int interval) {
        LogWrapper.logInfo("initDeviceMonitor", "cpu_interval=" + interval);
    }

}
