// Stand-in for media3's FlacExtractor (no parsing); a() is its factory.
package androidx.media3.extractor.flac;

import androidx.media3.extractor.Extractor;

public final class FlacExtractor implements Extractor {
    public static Extractor[] a() {
        return new Extractor[]{new FlacExtractor()};
    }
}
