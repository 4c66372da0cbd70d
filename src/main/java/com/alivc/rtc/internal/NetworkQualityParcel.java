/*
 * Decodes per-user network quality as a user id string followed by the up and down quality ints.
 */
package com.alivc.rtc.internal;

public class NetworkQualityParcel extends NativeParcel {
    public String userId;
    public int upQuality;
    public int downQuality;

    @Override
    protected void read(Reader r) {
        userId = r.str();
        upQuality = r.i32();
        downQuality = r.i32();
    }
}
