package com.alivc.rtc.internal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Base of the parcels that the native engine sends with its events.
 *
 * Wire format: big-endian, the fields in declaration order, nothing between them.
 * int 4 bytes, long 8, boolean 1 byte (non-zero = true), String = int byte count then that many
 * UTF-8 bytes (-1 = null), a nested stats object inline field by field. For example:
 *   JoinChannelParcel  {int result; String channel; String userId; int elapsed}
 *   LeaveChannelParcel {int result; AliRtcStats inline: int availableSendKbitrate, sentKbitrate,
 *                       rcvdKbitrate; long sentBytes, rcvdBytes; int videoRcvdKbitrate,
 *                       videoSentKbitrate; long callDuration; int sentLossRate, sentLossPkts,
 *                       sentExpectedPkts, rcvdLossRate, rcvdLossPkts, rcvdExpectedPkts,
 *                       lastmileDelay} (no cpu fields, as in RtcStatsParcel)
 *
 * Null, short or garbled input never throws: hasError() turns true and the fields not yet read
 * keep their defaults.
 */
public abstract class NativeParcel {
    private boolean error;

    public void unmarshal(byte[] data) {
        // Cleared first, so a reused parcel reports only the latest unmarshal.
        error = false;
        if (data == null) {
            error = true;
            return;
        }
        try {
            // Fields read before a failure keep their new values.
            read(new Reader(ByteBuffer.wrap(data)));
        } catch (RuntimeException e) {
            // Reached on a BufferUnderflowException from a short buffer, or on the bad-length
            // exception thrown by str().
            error = true;
        }
    }

    public boolean hasError() {
        return error;
    }

    /** Reads the fields in declaration order. */
    protected abstract void read(Reader r);

    protected static final class Reader {
        private final ByteBuffer buf;

        Reader(ByteBuffer buf) {
            this.buf = buf; // big-endian by default
        }

        int i32() {
            return buf.getInt();
        }

        long i64() {
            return buf.getLong();
        }

        /**
         * Any non-zero byte reads as true, not only 1.
         */
        boolean bool() {
            return buf.get() != 0;
        }

        String str() {
            int n = buf.getInt();
            // -1 is the null marker. Any other negative length is an error.
            if (n == -1) {
                return null;
            }
            // Checked before allocating, so a garbled length such as 2147483647 fails here instead
            // of asking for that many bytes.
            if (n < 0 || n > buf.remaining()) {
                throw new IllegalArgumentException("bad string length " + n);
            }
            byte[] b = new byte[n];
            buf.get(b);
            return new String(b, StandardCharsets.UTF_8);
        }
    }
}
