package com.alivc.rtc.internal;

public class StaticVideoFrameParcel extends NativeParcel {
    public int videoTrack;
    public int state;

    @Override
    protected void read(Reader r) {
        videoTrack = r.i32();
        state = r.i32();
    }
}
