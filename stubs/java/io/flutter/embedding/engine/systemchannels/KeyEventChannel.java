package io.flutter.embedding.engine.systemchannels;

// Stand-in for Flutter's KeyEventChannel: its response handler type.
public class KeyEventChannel {
    public interface EventResponseHandler {
        void onFrameworkResponse(boolean isEventHandled);
    }
}
