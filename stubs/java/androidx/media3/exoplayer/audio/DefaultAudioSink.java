// Stand-in for media3's DefaultAudioSink: tells a listener that an audio track was set up.
package androidx.media3.exoplayer.audio;

public final class DefaultAudioSink {
    private DefaultAudioSink() {
    }

    public static void a(AudioSink.Listener listener, AudioSink.AudioTrackConfig config) {
        listener.onAudioTrackInitialized(config);
    }
}
