/*
 * Decodes a publish state change as five ints followed by the channel string.
 */
package com.alivc.rtc.internal;

public class PublishStateChangedParcel extends NativeParcel {
    public int oldState;
    public int newState;
    public int reason;
    public int audioTrack;
    public int elapseSinceLastState;
    public String channel;

    @Override
    protected void read(Reader r) {
        oldState = r.i32();
        newState = r.i32();
        reason = r.i32();
        audioTrack = r.i32();
        elapseSinceLastState = r.i32();
        // The channel string is the last field, so a truncated buffer loses it first.
        channel = r.str();
    }
}
