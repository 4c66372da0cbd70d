/*
 * Decodes remote audio statistics for one user: an id string, twelve ints, one long byte count and
 * two delay ints.
 */
package com.alivc.rtc.internal;

public class RemoteAudioStatsParcel extends NativeParcel {
    public String userId;
    public int audioTrack;
    public int sampleRate;
    public int channels;
    public int quality;
    public int audioLossRate;
    public int rcvdBitrate;
    public int totalFrozenTimes;
    public int audioTotalFrozenTime;
    public int audioTotalFrozenRate;
    public int rtt;
    public int packetLossRate;
    public int e2eDelay;
    public long recvBytes;
    public int networkTransportDelay;
    public int jitterBufferDelay;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        audioTrack = r.i32();
        sampleRate = r.i32();
        channels = r.i32();
        quality = r.i32();
        audioLossRate = r.i32();
        rcvdBitrate = r.i32();
        totalFrozenTimes = r.i32();
        audioTotalFrozenTime = r.i32();
        audioTotalFrozenRate = r.i32();
        rtt = r.i32();
        packetLossRate = r.i32();
        e2eDelay = r.i32();
        // recvBytes starts 4 + n + 48 bytes in, where n is the byte length of the id; a 2-byte id
        // puts it at 54, and a null id puts it at 52.
        recvBytes = r.i64();
        networkTransportDelay = r.i32();
        jitterBufferDelay = r.i32();
    }
}
