package com.alivc.rtc.internal;

public class RemoteTrackAvailableParcel extends NativeParcel {
    public String userId;
    public int audioTrack;
    public int videoTrack;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        audioTrack = r.i32();
        videoTrack = r.i32();
    }
}
