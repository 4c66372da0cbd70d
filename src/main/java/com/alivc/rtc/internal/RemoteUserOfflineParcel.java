package com.alivc.rtc.internal;

public class RemoteUserOfflineParcel extends NativeParcel {
    public String userId;
    public int reason;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        reason = r.i32();
    }
}
