package com.alivc.rtc.internal;

public class UserVideoEnabledParcel extends NativeParcel {
    public String userId;
    public boolean enabled;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        enabled = r.bool();
    }
}
