/*
 * Decodes a local video state event made of a single int.
 */
package com.alivc.rtc.internal;

public class LocalVideoStateParcel extends NativeParcel {
    public int state;

    @Override
    protected void read(Reader r) {
        state = r.i32();
    }
}
