package com.alivc.rtc.internal;

public class UserMutedParcel extends NativeParcel {
    public String userId;
    public boolean muted;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        muted = r.bool();
    }
}
