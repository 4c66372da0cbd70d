// Stand-in for media3's SeiReader: keeps the SEI messages it consumes, with their times.
package androidx.media3.extractor.ts;

import androidx.media3.common.util.ParsableByteArray;

import java.util.ArrayList;
import java.util.List;

public final class SeiReader {
    public final List<Long> timesUs = new ArrayList<>();
    public final List<ParsableByteArray> messages = new ArrayList<>();

    public static void a(SeiReader reader, long presentationTimeUs, ParsableByteArray seiBuffer) {
        reader.timesUs.add(presentationTimeUs);
        reader.messages.add(seiBuffer);
    }
}
