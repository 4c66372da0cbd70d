/*
 * Runnable carrying a kind code and two untyped arguments, which run casts to the types its chosen
 * static call needs. Kind 0 dispatches a cancelled read request to a read worker thread, 1
 * destroys an engine with a completion observer, and any other value sets up a device monitor for
 * an engine. Mismatched arguments fail with ClassCastException when run executes.
 */
package com.alivc.rtc;

public final class ReadErrorPoster implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public ReadErrorPoster(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SimpleTextureToYUV.ReadWorkerThread.dispatchCancelled((SimpleTextureToYUV.ReadWorkerThread)first, (SimpleTextureToYUV.ReadRequest)second);
                return;
            case 1:
                AliRtcEngineImpl.destroyWithObserver((AliRtcEngineImpl)first, (AliRtcEngine.AliRtcDestroyCompletionObserver)second);
                return;
            default:
                DeviceMonitor.setupMonitorsOf((DeviceMonitor)first, (AliRtcEngineImpl)second);
                return;
        }
    }
}
