// Stand-in for a media3 download-side type used only as a parameter type (type only).
package androidx.media3.exoplayer.dash.offline;

public final class a_2 {
}
