package com.alivc.rtc.internal;

public class RtsStreamResultParcel extends NativeParcel {
    public String url;
    public int result;

    @Override
    protected void read(Reader r) {
        url = r.str();
        result = r.i32();
    }
}
