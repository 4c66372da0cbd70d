/*
 * Decodes an external-encoder parameter event as two ints, the video track followed by the
 * parameter.
 */
package com.alivc.rtc.internal;

public class ExternalEncoderParameterParcel extends NativeParcel {
    public int videoTrack;
    public int parameter;

    @Override
    protected void read(Reader r) {
        videoTrack = r.i32();
        parameter = r.i32();
    }
}
