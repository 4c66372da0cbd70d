// Stand-in for ExtractorsFactory's default bodies: the uri form gives the plain extractors, the setters keep the factory, and the empty factory has none.
package androidx.media3.extractor;

import android.net.Uri;

import androidx.media3.extractor.text.SubtitleParser;

import java.util.Map;

public final class c_2 {
    private c_2() {
    }

    public static Extractor[] a(ExtractorsFactory factory, Uri uri, Map responseHeaders) {
        return factory.createExtractors();
    }

    public static ExtractorsFactory b(ExtractorsFactory factory, boolean enabled) {
        return factory;
    }

    public static ExtractorsFactory c(ExtractorsFactory factory, SubtitleParser.Factory subtitleParserFactory) {
        return factory;
    }

    public static Extractor[] d() {
        return new Extractor[0];
    }
}
