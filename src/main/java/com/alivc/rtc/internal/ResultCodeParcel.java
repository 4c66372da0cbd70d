package com.alivc.rtc.internal;

public class ResultCodeParcel extends NativeParcel {
    public int code;

    @Override
    protected void read(Reader r) {
        code = r.i32();
    }
}
