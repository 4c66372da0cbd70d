// Stand-in for media3's FlacStreamMetadata: sample rate and total samples, and the time-to-sample mapping.
package androidx.media3.extractor;

public final class FlacStreamMetadata {
    public final int sampleRate;
    public final long totalSamples;

    public FlacStreamMetadata(int sampleRate, long totalSamples) {
        this.sampleRate = sampleRate;
        this.totalSamples = totalSamples;
    }

    // The sample at timeUs, kept within 0..totalSamples-1.
    public long getSampleNumber(long timeUs) {
        long sample = timeUs * sampleRate / 1000000L;
        return Math.max(0, Math.min(sample, totalSamples - 1));
    }
}
