package com.alivc.rtc.internal;

public class UserIdParcel extends NativeParcel {
    public String userId;

    @Override
    protected void read(Reader r) {
        userId = r.str();
    }
}
