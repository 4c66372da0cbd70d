/*
 * Decodes a leave result followed by a stats snapshot, which is written straight into an
 * AliRtcStats allocated with the parcel. If parsing stops early, the stats fields not yet read
 * keep that object's defaults.
 */
package com.alivc.rtc.internal;

import com.alivc.rtc.AliRtcEngine;

public class LeaveChannelParcel extends NativeParcel {
    public int result;
    // Read inline in RtcStatsParcel's order; cpuUsage and systemCpuUsage are not on the wire.
    public AliRtcEngine.AliRtcStats stats = new AliRtcEngine.AliRtcStats();

    @Override
    protected void read(Reader r) {
        result = r.i32();
        stats.availableSendKbitrate = r.i32();
        stats.sentKbitrate = r.i32();
        stats.rcvdKbitrate = r.i32();
        // sentBytes, rcvdBytes and callDuration are 8-byte longs, and reading any of them with i32
        // would shift every field after it.
        stats.sentBytes = r.i64();
        stats.rcvdBytes = r.i64();
        stats.videoRcvdKbitrate = r.i32();
        stats.videoSentKbitrate = r.i32();
        stats.callDuration = r.i64();
        stats.sentLossRate = r.i32();
        stats.sentLossPkts = r.i32();
        stats.sentExpectedPkts = r.i32();
        stats.rcvdLossRate = r.i32();
        stats.rcvdLossPkts = r.i32();
        stats.rcvdExpectedPkts = r.i32();
        // This is the last field, so the full body is 4 + 12×4 + 3×8 = 76 bytes.
        stats.lastmileDelay = r.i32();
    }
}
