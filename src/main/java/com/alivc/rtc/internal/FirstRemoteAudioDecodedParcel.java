/*
 * Decodes a first-decoded-audio event: a user id string, then the audio track and elapsed ints.
 */
package com.alivc.rtc.internal;

public class FirstRemoteAudioDecodedParcel extends NativeParcel {
    public String userId;
    public int audioTrack;
    public int elapsed;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        audioTrack = r.i32();
        elapsed = r.i32();
    }
}
