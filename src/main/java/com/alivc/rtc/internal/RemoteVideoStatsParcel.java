package com.alivc.rtc.internal;

public class RemoteVideoStatsParcel extends NativeParcel {
    public String userId;
    public int track;
    public int width;
    public int height;
    public int decodeFps;
    public int renderFps;
    public int frozenTimes;
    public int videoTotalFrozenTime;
    public int videoTotalFrozenRate;
    public int rtt;
    public int e2eDelay;
    public int packetLossRate;
    public int rtpLoss;
    public int rtpCount;
    public int recvBitrate;
    public long recvBytes;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        track = r.i32();
        width = r.i32();
        height = r.i32();
        decodeFps = r.i32();
        renderFps = r.i32();
        frozenTimes = r.i32();
        videoTotalFrozenTime = r.i32();
        videoTotalFrozenRate = r.i32();
        rtt = r.i32();
        e2eDelay = r.i32();
        packetLossRate = r.i32();
        rtpLoss = r.i32();
        rtpCount = r.i32();
        recvBitrate = r.i32();
        recvBytes = r.i64();
    }
}
