package com.alivc.rtc.internal;

public class VideoFrameDrawnParcel extends NativeParcel {
    public String userId;
    public int videoTrack;
    public int width;
    public int height;
    public int elapsed;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        videoTrack = r.i32();
        width = r.i32();
        height = r.i32();
        elapsed = r.i32();
    }
}
