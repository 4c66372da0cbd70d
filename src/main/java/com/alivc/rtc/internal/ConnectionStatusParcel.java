/*
 * Decodes a connection event as two ints, the status followed by the reason.
 */
package com.alivc.rtc.internal;

public class ConnectionStatusParcel extends NativeParcel {
    public int status;
    public int reason;

    @Override
    protected void read(Reader r) {
        status = r.i32();
        reason = r.i32();
    }
}
