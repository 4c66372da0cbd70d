package io.flutter.embedding.android;

// Stand-in for Flutter's KeyChannelResponder: its framework-response lambda.
public class KeyChannelResponder {
    // Passes the framework's answer on to the key event's callback.
    public static void a(KeyboardManager.Responder.OnKeyEventHandledCallback onKeyEventHandledCallback, boolean handled) {
        onKeyEventHandledCallback.onKeyEventHandled(handled);
    }
}
