package com.alivc.rtc.internal;

public class UpdateRoleParcel extends NativeParcel {
    public String userId;
    public int oldRole;
    public int newRole;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        oldRole = r.i32();
        newRole = r.i32();
    }
}
