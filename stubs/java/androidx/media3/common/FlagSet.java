// Stand-in for media3's FlagSet (type only).
package androidx.media3.common;

public final class FlagSet {
}
