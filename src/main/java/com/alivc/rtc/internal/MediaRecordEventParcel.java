/*
 * Decodes a recording event as an int event followed by the file path string.
 */
package com.alivc.rtc.internal;

public class MediaRecordEventParcel extends NativeParcel {
    public int event;
    public String filePath;

    @Override
    protected void read(Reader r) {
        event = r.i32();
        filePath = r.str();
    }
}
