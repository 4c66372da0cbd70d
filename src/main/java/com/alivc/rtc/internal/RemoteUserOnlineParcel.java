package com.alivc.rtc.internal;

public class RemoteUserOnlineParcel extends NativeParcel {
    public String userId;
    public int elapsed;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        elapsed = r.i32();
    }
}
