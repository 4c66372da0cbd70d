/*
 * Decodes a downlink message as three length-prefixed strings, any of which can be null when its
 * length is -1.
 */
package com.alivc.rtc.internal;

public class DownlinkMessageParcel extends NativeParcel {
    public String messageId;
    public String contentType;
    public String content;

    @Override
    protected void read(Reader r) {
        messageId = r.str();
        contentType = r.str();
        content = r.str();
    }
}
