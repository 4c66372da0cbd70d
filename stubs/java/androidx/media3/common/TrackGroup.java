// Stand-in for media3's TrackGroup (type only).
package androidx.media3.common;

public final class TrackGroup {
}
