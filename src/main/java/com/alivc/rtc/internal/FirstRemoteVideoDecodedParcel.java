/*
 * Decodes a first-decoded-video event: a user id string, then the video track and elapsed ints.
 */
package com.alivc.rtc.internal;

public class FirstRemoteVideoDecodedParcel extends NativeParcel {
    public String userId;
    public int videoTrack;
    public int elapsed;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        videoTrack = r.i32();
        elapsed = r.i32();
    }
}
