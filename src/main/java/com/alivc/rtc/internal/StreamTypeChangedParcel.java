package com.alivc.rtc.internal;

public class StreamTypeChangedParcel extends NativeParcel {
    public String userId;
    public String channel;
    public int oldStreamType;
    public int newStreamType;
    public int elapseSinceLastState;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        channel = r.str();
        oldStreamType = r.i32();
        newStreamType = r.i32();
        elapseSinceLastState = r.i32();
    }
}
