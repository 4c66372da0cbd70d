/*
 * Uses the same layout as the first-frame parcel: a user id, then the audio track, video track and
 * time-cost ints.
 */
package com.alivc.rtc.internal;

public class FirstPacketReceivedParcel extends NativeParcel {
    public String userId;
    public int audioTrack;
    public int videoTrack;
    public int timeCostMs;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        audioTrack = r.i32();
        videoTrack = r.i32();
        timeCostMs = r.i32();
    }
}
