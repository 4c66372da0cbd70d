/*
 * Thread factory whose variant field selects a case in newThread. The 0 case and the default both
 * pass the runnable to VideoDumpManager.createDumpThread, so every variant yields the same kind of
 * thread.
 */
package com.alivc.rtc;

import java.util.concurrent.ThreadFactory;

/**
 * Every variant creates daemon dump threads.
 */
public final class DumpThreadFactory implements ThreadFactory {
    public final int variant;
    public DumpThreadFactory(int variant) {
        this.variant = variant;
    }
    @Override
    public final Thread newThread(Runnable runnable) {
        switch (variant) {
            case 0:
                return VideoDumpManager.createDumpThread(runnable);
            default:
                return VideoDumpManager.createDumpThread(runnable);
        }
    }
}
