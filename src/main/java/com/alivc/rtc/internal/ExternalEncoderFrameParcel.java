/*
 * Decodes an external-encoder frame event as three ints: video track, frame type and frame
 * parameter.
 */
package com.alivc.rtc.internal;

public class ExternalEncoderFrameParcel extends NativeParcel {
    public int videoTrack;
    public int frameType;
    public int frameParameter;

    @Override
    protected void read(Reader r) {
        videoTrack = r.i32();
        frameType = r.i32();
        frameParameter = r.i32();
    }
}
