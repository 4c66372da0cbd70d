/*
 * Decodes a join result as an int result, the channel and user id strings, and an int elapsed
 * value.
 */
package com.alivc.rtc.internal;

public class JoinChannelParcel extends NativeParcel {
    public int result;
    public String channel;
    public String userId;
    public int elapsed;

    @Override
    protected void read(Reader r) {
        result = r.i32();
        channel = r.str();
        userId = r.str();
        elapsed = r.i32();
    }
}
