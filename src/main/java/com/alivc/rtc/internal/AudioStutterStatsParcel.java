/*
 * Decodes a stutter report: user id and description strings, then the audio track and
 * reason-module ints.
 */
package com.alivc.rtc.internal;

public class AudioStutterStatsParcel extends NativeParcel {
    public String userId;
    public String desc;
    public int audioTrack;
    public int reasonModule;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        desc = r.str();
        audioTrack = r.i32();
        reasonModule = r.i32();
    }
}
