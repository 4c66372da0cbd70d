// Stand-in for media3's AmrExtractor (no parsing); a() is its factory.
package androidx.media3.extractor.amr;

import androidx.media3.extractor.Extractor;

public final class AmrExtractor implements Extractor {
    public static Extractor[] a() {
        return new Extractor[]{new AmrExtractor()};
    }
}
