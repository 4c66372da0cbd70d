package com.alivc.rtc.internal;

public class SubscribeStateChangedParcel extends NativeParcel {
    public String userId;
    public String channel;
    public int oldState;
    public int newState;
    public int audioTrack;
    public int elapseSinceLastState;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        channel = r.str();
        oldState = r.i32();
        newState = r.i32();
        audioTrack = r.i32();
        elapseSinceLastState = r.i32();
    }
}
