package com.alivc.rtc.internal;

/** Text shown in the debug view. */
public class DebugInfo {
    /**
     * Plain holders with no parsing. Any field is null until set.
     */
    public String audioInfo;
    public String videoInfo;
    public String networkInfo;
}
