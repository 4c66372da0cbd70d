// Stand-in for media3's CuesWithTiming (type only).
package androidx.media3.extractor.text;

public final class CuesWithTiming {
}
