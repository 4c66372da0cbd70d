package com.alivc.rtc.internal;

public class ResolutionChangedParcel extends NativeParcel {
    public String userId;
    public int videoTrack;
    public int width;
    public int height;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        videoTrack = r.i32();
        width = r.i32();
        height = r.i32();
    }
}
