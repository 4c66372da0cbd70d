// Stand-in for media3's AudioSink: its Listener and AudioTrackConfig.
package androidx.media3.exoplayer.audio;

public interface AudioSink {
    interface Listener {
        void onAudioTrackInitialized(AudioTrackConfig config);
    }

    final class AudioTrackConfig {
    }
}
