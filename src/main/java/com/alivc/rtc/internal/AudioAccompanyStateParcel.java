/*
 * Decodes an accompaniment event as two ints, the state followed by the error code.
 */
package com.alivc.rtc.internal;

public class AudioAccompanyStateParcel extends NativeParcel {
    public int state;
    public int errorCode;

    @Override
    protected void read(Reader r) {
        state = r.i32();
        errorCode = r.i32();
    }
}
