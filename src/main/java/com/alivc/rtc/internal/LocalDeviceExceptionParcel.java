/*
 * Decodes a device exception as the device type and exception type ints, followed by a message
 * string.
 */
package com.alivc.rtc.internal;

public class LocalDeviceExceptionParcel extends NativeParcel {
    public int deviceType;
    public int exceptionType;
    public String message;

    @Override
    protected void read(Reader r) {
        deviceType = r.i32();
        exceptionType = r.i32();
        message = r.str();
    }
}
