package com.alivc.rtc.internal;

public class UplinkMessageResponseParcel extends NativeParcel {
    public int result;
    public String contentType;
    public String content;

    @Override
    protected void read(Reader r) {
        result = r.i32();
        contentType = r.str();
        content = r.str();
    }
}
