/*
 * Decodes local video statistics made of fifteen ints with one long, videoSendBytes, placed
 * between rtt and renderFps.
 */
package com.alivc.rtc.internal;

public class LocalVideoStatsParcel extends NativeParcel {
    public int track;
    public int captureWidth;
    public int captureHeight;
    public int encodeWidth;
    public int encodeHeight;
    public int targetEncodeBitrate;
    public int actualEncodeBitrate;
    public int sentBitrate;
    public int captureFps;
    public int sentFps;
    public int encodeFps;
    public int avgQp;
    public int rtt;
    public long videoSendBytes;
    public int renderFps;
    public int codeType;

    @Override
    protected void read(Reader r) {
        track = r.i32();
        captureWidth = r.i32();
        captureHeight = r.i32();
        encodeWidth = r.i32();
        encodeHeight = r.i32();
        targetEncodeBitrate = r.i32();
        actualEncodeBitrate = r.i32();
        sentBitrate = r.i32();
        captureFps = r.i32();
        sentFps = r.i32();
        encodeFps = r.i32();
        avgQp = r.i32();
        rtt = r.i32();
        // Thirteen ints come before this field, so the long fills bytes 52 to 59, renderFps starts
        // at 60 and the body ends at 68.
        videoSendBytes = r.i64();
        renderFps = r.i32();
        codeType = r.i32();
    }
}
