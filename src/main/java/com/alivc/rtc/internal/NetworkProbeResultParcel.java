/*
 * Decodes a network probe result made of a single quality int.
 */
package com.alivc.rtc.internal;

public class NetworkProbeResultParcel extends NativeParcel {
    public int quality;

    @Override
    protected void read(Reader r) {
        quality = r.i32();
    }
}
