/*
 * Decodes a general event as an int code followed by a message string.
 */
package com.alivc.rtc.internal;

public class OccurEventParcel extends NativeParcel {
    public int code;
    public String message;

    @Override
    protected void read(Reader r) {
        code = r.i32();
        message = r.str();
    }
}
