package com.alivc.rtc.internal;

public class RtsStreamBeyondLimitParcel extends NativeParcel {
    public String url;
    public int count;

    @Override
    protected void read(Reader r) {
        url = r.str();
        count = r.i32();
    }
}
