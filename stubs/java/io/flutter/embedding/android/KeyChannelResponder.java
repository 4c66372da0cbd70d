// Stand-in for Flutter's KeyChannelResponder: its framework-response lambda.
package io.flutter.embedding.android;

public class KeyChannelResponder {
    // Passes the framework's answer on to the key event's callback.
    public static void a(KeyboardManager.Responder.OnKeyEventHandledCallback onKeyEventHandledCallback, boolean handled) {
        onKeyEventHandledCallback.onKeyEventHandled(handled);
    }
}
