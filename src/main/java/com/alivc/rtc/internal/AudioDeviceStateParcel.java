/*
 * Decodes a device-state event made of a single big-endian int.
 */
package com.alivc.rtc.internal;

public class AudioDeviceStateParcel extends NativeParcel {
    public int state;

    @Override
    protected void read(Reader r) {
        state = r.i32();
    }
}
