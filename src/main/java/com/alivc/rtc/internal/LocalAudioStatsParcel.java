/*
 * Decodes local audio send statistics made of nine ints followed by one long byte count.
 */
package com.alivc.rtc.internal;

public class LocalAudioStatsParcel extends NativeParcel {
    public int track;
    public int sentSamplerate;
    public int numChannel;
    public int sentBitrate;
    public int sentLoss;
    public int sentCount;
    public int targetEncodeBitrate;
    public int actualEncodeBitrate;
    public int rtt;
    public long sendBytes;

    @Override
    protected void read(Reader r) {
        track = r.i32();
        sentSamplerate = r.i32();
        numChannel = r.i32();
        sentBitrate = r.i32();
        sentLoss = r.i32();
        sentCount = r.i32();
        targetEncodeBitrate = r.i32();
        actualEncodeBitrate = r.i32();
        rtt = r.i32();
        // This is the only long and is read last, so the body is 9×4 + 8 = 44 bytes and a 40-byte
        // buffer leaves sendBytes at 0 with hasError() true.
        sendBytes = r.i64();
    }
}
