// Stand-in for media3's AudioRendererEventListener and its EventDispatcher.
package androidx.media3.exoplayer.audio;

public interface AudioRendererEventListener {
    void onAudioDecoderReleased(String decoderName);

    final class EventDispatcher {
        public final AudioRendererEventListener listener;

        public EventDispatcher(AudioRendererEventListener listener) {
            this.listener = listener;
        }

        // Tells the listener that the named decoder was released.
        public static void l(EventDispatcher dispatcher, String decoderName) {
            dispatcher.listener.onAudioDecoderReleased(decoderName);
        }
    }
}
