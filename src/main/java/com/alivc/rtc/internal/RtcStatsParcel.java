package com.alivc.rtc.internal;

public class RtcStatsParcel extends NativeParcel {
    public int availableSendKbitrate;
    public int sentKbitrate;
    public int rcvdKbitrate;
    public long sentBytes;
    public long rcvdBytes;
    public int videoRcvdKbitrate;
    public int videoSentKbitrate;
    public long callDuration;
    public int sentLossRate;
    public int sentLossPkts;
    public int sentExpectedPkts;
    public int rcvdLossRate;
    public int rcvdLossPkts;
    public int rcvdExpectedPkts;
    public int lastmileDelay;

    @Override
    protected void read(Reader r) {
        availableSendKbitrate = r.i32();
        sentKbitrate = r.i32();
        rcvdKbitrate = r.i32();
        sentBytes = r.i64();
        rcvdBytes = r.i64();
        videoRcvdKbitrate = r.i32();
        videoSentKbitrate = r.i32();
        callDuration = r.i64();
        sentLossRate = r.i32();
        sentLossPkts = r.i32();
        sentExpectedPkts = r.i32();
        rcvdLossRate = r.i32();
        rcvdLossPkts = r.i32();
        rcvdExpectedPkts = r.i32();
        lastmileDelay = r.i32();
    }
}
