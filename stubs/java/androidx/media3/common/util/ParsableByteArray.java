// Stand-in for media3's ParsableByteArray (type only).
package androidx.media3.common.util;

public final class ParsableByteArray {
}
